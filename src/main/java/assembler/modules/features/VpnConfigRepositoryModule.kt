/*
 * Binds IVpnConfigRepository in Koin to a new VpnConfigRepository per lookup, built on the
 * container's HttpClient.
 */
package assembler.modules.features

import features.vpnFeature.IVpnConfigRepository
import features.vpnFeature.VpnConfigRepository
import io.ktor.client.HttpClient
import org.koin.dsl.module

val vpnConfigRepositoryModule = module {
    factory<IVpnConfigRepository> {
        VpnConfigRepository(get<HttpClient>())
    }
}
