/*
 * Registers core services in Koin: one HostManager, API key config and review component per graph,
 * a new UuidGenerator on every injection, and ImapHostFetchPort bound to the IMAP mail fetcher.
 */
package assembler.modules.coreModules

import core.UuidGenerator
import core.network.AppApiKeyConfig
import features.backendHosts.ImapHostFetchPort
import features.backendHosts.ImapMailHostFetcher
import org.koin.dsl.module
import utils.events.HostManager
import utils.review.ReviewComponent

val commonModule = module {
    single { HostManager() }
    factory { UuidGenerator() }
    single { AppApiKeyConfig(headerName = "X-App-Token", token = "") }
    single<ImapHostFetchPort> { ImapMailHostFetcher(get()) }
    single { ReviewComponent(get(), get()) }
}
