package com.brivoFen.gagarin.modules

import com.brivoFen.gagarin.MainActivity
import com.brivoFen.gagarin.utils.app_review.GooglePlayInAppReviewInitParams
import com.brivoFen.gagarin.utils.app_review.GooglePlayInAppReviewManager
import org.koin.dsl.module
import utils.inapp_review.InAppReviewDelegate

val appReviewManagerModule = module {
    single<InAppReviewDelegate> {
        // Built once, on first request; each use reads MainActivity.INSTANCE again, so a
        // recreated activity is picked up and the destroyed one is not kept.
        GooglePlayInAppReviewManager(GooglePlayInAppReviewInitParams { MainActivity.INSTANCE })
    }
}
