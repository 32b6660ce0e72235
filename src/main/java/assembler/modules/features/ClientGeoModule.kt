/*
 * Wires geo components into Koin: each injection gets a fresh repository, while the routing
 * auto-enable object is created once and then shared.
 */
package assembler.modules.features

import features.geoFeature.ClientGeoRepository
import features.geoFeature.RoutingGeoAutoEnable
import org.koin.core.module.Module
import org.koin.dsl.module

/** Модуль гео-данных клиента: фабрика [ClientGeoRepository] и единственный [RoutingGeoAutoEnable]. */
val clientGeoModule: Module =
    module {
        factory<ClientGeoRepository> { ClientGeoRepository(get(), get()) }
        single<RoutingGeoAutoEnable> { RoutingGeoAutoEnable(get(), get()) }
    }
