/*
 * Registers a single PlatformAnalyticManager as the app's IAnalyticsManager in a Koin module.
 */
package com.brivoFen.gagarin.modules

import com.brivoFen.gagarin.analytics.PlatformAnalyticManager
import core.managers.analyticManager.IAnalyticsManager
import org.koin.dsl.module

val analyticsManagerModule = module {

    single<IAnalyticsManager> {
        PlatformAnalyticManager()
    }
}
