/*
 * Prints each event's name and parameters to standard output when isDebug() is true, and otherwise
 * does nothing.
 */
package core.managers.analyticManager

import core.isDebug

class DefaultAnalyticManager : IAnalyticsManager {
    override suspend fun log(key: AnalyticKeys, parameters: HashMap<String, Any>?) {
        if (isDebug())
            println("key: ${key.eventName}, parameters: $parameters")
    }
}
