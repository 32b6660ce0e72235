/*
 * Registers the backend-hosts components in Koin as singletons, so every consumer shares one
 * repository and one coordinator.
 */
package assembler.modules.features

import features.backendHosts.BackendHostsCoordinator
import features.backendHosts.BackendHostsRepository
import org.koin.core.module.Module
import org.koin.dsl.module

/** Модуль бэкенд-хостов: единственные экземпляры репозитория и координатора. */
val backendHostsModule: Module =
    module {
        single<BackendHostsRepository> { BackendHostsRepository(get(), get()) }
        // Named arguments tie each resolved dependency to its parameter, and the repository passed
        // here is the singleton declared just above.
        single<BackendHostsCoordinator> {
            BackendHostsCoordinator(
                sharedManager = get(),
                hostManager = get(),
                repository = get(),
                imapFetch = get(),
            )
        }
    }
