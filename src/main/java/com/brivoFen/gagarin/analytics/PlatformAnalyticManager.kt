/*
 * Implements IAnalyticsManager by writing each event's name and parameters to the platform log
 * under the tag "Analytics". Null parameters print as an empty map.
 */
package com.brivoFen.gagarin.analytics

import android.util.Log
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager

/** Records analytics events in the platform log. */
class PlatformAnalyticManager : IAnalyticsManager {
    override suspend fun log(key: AnalyticKeys, parameters: HashMap<String, Any>?) {
        Log.i("Analytics", "event=${key.eventName} parameters=${parameters.orEmpty()}")
    }
}
