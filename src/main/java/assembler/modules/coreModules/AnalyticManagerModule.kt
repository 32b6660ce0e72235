/*
 * Binds IAnalyticsManager to one shared DefaultAnalyticManager, created when it is first
 * requested.
 */
package assembler.modules.coreModules

import core.managers.analyticManager.DefaultAnalyticManager
import core.managers.analyticManager.IAnalyticsManager
import org.koin.dsl.module

val analyticManagerModule = module {
    single<IAnalyticsManager> { DefaultAnalyticManager() }
}
