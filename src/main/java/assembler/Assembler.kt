/*
 * Gathers the shared core and feature Koin modules, appends the caller's platform modules, and
 * passes the combined list to Injector.initialize in a single call.
 */
package assembler

import assembler.modules.coreModules.analyticManagerModule
import assembler.modules.coreModules.commonModule
import assembler.modules.coreModules.networkModule
import assembler.modules.coreModules.settingsModule
import assembler.modules.features.authFeatureModule
import assembler.modules.features.backendHostsModule
import assembler.modules.features.clientGeoModule
import assembler.modules.features.firstTimeCheckerFeatureModule
import assembler.modules.features.otpFeatureModule
import assembler.modules.features.subscriptionFeatureModule
import assembler.modules.features.userDataFeatureModule
import assembler.modules.features.vpnConfigRepositoryModule
import assembler.modules.features.vpnFeatureModule
import assembler.modules.features.validatorFeatureModule
import core.Injector
import org.koin.core.module.Module

object Assembler {
    fun assemble(
        platformModules: List<Module>,
    ) {
        // Core modules come first, then features, then platformModules; an empty platformModules
        // leaves just the fourteen shared modules.
        val commonModules = listOf(
            commonModule,
            settingsModule,

            networkModule,
            backendHostsModule,
            clientGeoModule,
            analyticManagerModule,

            firstTimeCheckerFeatureModule,
            authFeatureModule,
            subscriptionFeatureModule,
            userDataFeatureModule,
            validatorFeatureModule,
            otpFeatureModule,
            vpnConfigRepositoryModule,
            vpnFeatureModule,

        ) + platformModules


        // Initialization receives every module at once, so a definition can depend on one declared
        // in any other module in the list, platform ones included.
        Injector.initialize(commonModules)
    }
}
