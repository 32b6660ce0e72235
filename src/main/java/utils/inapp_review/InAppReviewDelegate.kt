/*
 * Both calls take no arguments and report only through the returned Flow; the interface holds no
 * state.
 */
package utils.inapp_review

import kotlinx.coroutines.flow.Flow

/**
 * Asks the store for a review: in the app's own review sheet, or on the app's store page.
 * Each flow emits the outcome as a [ReviewCode].
 */
interface InAppReviewDelegate {
    fun requestInAppReview(): Flow<ReviewCode>

    fun requestInMarketReview(): Flow<ReviewCode>
}
