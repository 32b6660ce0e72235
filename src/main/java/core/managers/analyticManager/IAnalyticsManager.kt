/*
 * Defines a suspending event logger whose parameters are optional and default to null.
 */
package core.managers.analyticManager

interface IAnalyticsManager {
    suspend fun log(key: AnalyticKeys, parameters: HashMap<String, Any>? = null)
}
