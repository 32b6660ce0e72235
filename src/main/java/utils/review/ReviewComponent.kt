/*
 * Asks an InAppReviewDelegate for an in-app review and reacts to each ReviewCode it emits: failure
 * and unknown codes start a separate market review request, and positive outcomes reset the popup
 * counter and mark the app as rated in SharedManager. A cancel is only logged. Both requests run
 * in their own GlobalScope coroutines, so the public methods return at once and results arrive
 * later. The market request is also the fallback when collecting the in-app flow throws.
 */
package utils.review

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import utils.extensions.loge
import utils.inapp_review.InAppReviewDelegate
import utils.inapp_review.ReviewCode
import utils.preferences.SharedManager

class ReviewComponent(
    private val defaultReviewManager: InAppReviewDelegate,
    private val sharedManager: SharedManager
) {

    fun showReview() {
        loge("ReviewComponent: showReview() called")
        requestInAppReview()
    }

    fun showMarketReview() {
        loge("ReviewComponent: showMarketReview() called")
        requestInMarketReview()
    }

    private fun requestInAppReview() {
        loge("ReviewComponent: requestInAppReview() called")
        // Launched in GlobalScope, so the collection is not tied to the caller's lifecycle and is
        // not cancelled with it.
        GlobalScope.launch {
            loge("ReviewComponent: Starting review request")
            try {
                // Codes are handled in the order emitted; a flow that emits several failure codes
                // starts one market request per code.
                defaultReviewManager.requestInAppReview().onEach { result ->
                    loge("InAppReview: Result code=$result")
                    when (result) {
                        ReviewCode.STORE_NOT_FOUND,
                        ReviewCode.INVALID_REQUEST,
                        ReviewCode.INTERNAL_ERROR,
                        ReviewCode.APP_NOT_RELEASED,
                        ReviewCode.CONDITIONS_NOT_MET,
                        ReviewCode.STORE_OUTDATED,
                        ReviewCode.REQUEST_LIMIT_REACHED -> {
                            loge("ReviewComponent: In-app review not available (code=$result), falling back to Play Store")
                            requestInMarketReview()
                        }

                        ReviewCode.REVIEW_EXISTS,
                        ReviewCode.RATING_SUBMITTED,
                        ReviewCode.COMMENT_SUBMITTED -> {
                            // Only these three codes write to SharedManager; every other outcome
                            // leaves both preferences unchanged.
                            sharedManager.showReviewPopupCount = 0
                            sharedManager.appRated = true
                        }

                        ReviewCode.CANCEL -> {
                            loge("ReviewComponent: User cancelled review")
                        }

                        else -> {
                            loge("ReviewComponent: Unexpected result code=$result, trying Play Store fallback")
                            requestInMarketReview()
                        }
                    }
                }.collect()
            } catch (e: Exception) {
                // If the exception comes after a failure code was already handled, this starts a
                // second market request on top of that one.
                loge("ReviewComponent: Exception in requestInAppReview: ${e.message}")
                e.printStackTrace()
                // В случае ошибки пытаемся открыть в Play Store
                requestInMarketReview()
            }
        }
    }

    private fun requestInMarketReview() {
        // Errors from the market flow are only logged; nothing is retried or stored.
        GlobalScope.launch {
            try {
                defaultReviewManager.requestInMarketReview().collect()
            } catch (e: Exception) {
                loge("requestInMarketReview error: ${e.message}")
                e.printStackTrace()
            }
        }
    }
}
