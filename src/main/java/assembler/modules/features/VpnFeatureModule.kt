/*
 * Binds IVPNFeature to VpnFeature, so callers depend only on the interface; the config repository,
 * VPN manager and SharedManager are looked up by type each time an instance is built.
 */
package assembler.modules.features

import core.managers.vpnManager.IVpnManager
import features.vpnFeature.IVPNFeature
import features.vpnFeature.IVpnConfigRepository
import features.vpnFeature.VpnFeature
import org.koin.dsl.module
import utils.preferences.SharedManager

val vpnFeatureModule = module {
    // factory builds a new VpnFeature per injection; resolution fails unless all three
    // dependencies are defined.
    factory<IVPNFeature> {
        VpnFeature(
            configRepository = get<IVpnConfigRepository>(),
            vpnManager = get<IVpnManager>(),
            sharedManager = get<SharedManager>()
        )
    }
}
