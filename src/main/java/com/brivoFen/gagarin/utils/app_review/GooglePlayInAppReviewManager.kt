/*
 * Wraps Play's review APIs as cold flows that each emit one ReviewCode. The in-app path first
 * requests review info and then launches the sheet. The store path opens the app's listing by a
 * market link and falls back to a web link. The activity is read through the init params on every
 * use.
 */
package com.brivoFen.gagarin.utils.app_review

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.model.ReviewErrorCode
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flow
import utils.inapp_review.InAppReviewDelegate
import utils.inapp_review.ReviewCode

/**
 * Holds a provider rather than an Activity, so each read returns whatever the provider gives at
 * that moment.
 */
class GooglePlayInAppReviewInitParams(private val currentActivity: () -> Activity) {
    val activity: Activity get() = currentActivity()
}

/** Play's in-app review sheet, and the app's store page. */
class GooglePlayInAppReviewManager(
    private val params: GooglePlayInAppReviewInitParams,
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(params.activity),
) : InAppReviewDelegate {

    /**
     * NO_ERROR is sent once the launch task completes, whether or not it succeeded. Only a failed
     * info request maps to an error code, and every path closes the channel after its one value.
     */
    override fun requestInAppReview(): Flow<ReviewCode> = callbackFlow {
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                reviewManager.launchReviewFlow(params.activity, request.result).addOnCompleteListener {
                    trySend(ReviewCode.NO_ERROR)
                    close()
                }
            } else {
                trySend(reviewCodeOf(request.exception))
                close()
            }
        }
        // Keeps the flow open until a listener calls close. callbackFlow fails if its block
        // returns without awaitClose.
        awaitClose()
    }

    override fun requestInMarketReview(): Flow<ReviewCode> = flow {
        val packageName = params.activity.packageName
        // The web link is tried only when no app handles the market link. When both fail, the
        // result is STORE_NOT_FOUND.
        val opened = open("market://details?id=$packageName") || open("https://play.google.com/store/apps/details?id=$packageName")
        emit(if (opened) ReviewCode.NO_ERROR else ReviewCode.STORE_NOT_FOUND)
    }

    private fun open(url: String): Boolean = try {
        params.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    /**
     * A null error, any other exception type and any other error code all become INTERNAL_ERROR.
     */
    private fun reviewCodeOf(error: Exception?): ReviewCode = when ((error as? ReviewException)?.errorCode) {
        ReviewErrorCode.PLAY_STORE_NOT_FOUND -> ReviewCode.STORE_NOT_FOUND
        ReviewErrorCode.INVALID_REQUEST -> ReviewCode.INVALID_REQUEST
        else -> ReviewCode.INTERNAL_ERROR
    }
}
