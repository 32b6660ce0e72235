/*
 * Checks two things: how raw backend host strings become https base URLs and Ktor host strings,
 * and how BackendHostsCoordinator moves through the persisted host chain when transport fails. The
 * coordinator reads the chain and its index from the shared manager and publishes the current
 * host, without a scheme, to HostManager.hostUrl. Once the chain is used up, it asks
 * ImapHostFetchPort for a signed list, then normalises and deduplicates it. It saves that list as
 * the new chain and records IMAP as its source.
 */
package features.backendHosts

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import testing.mockClient
import testing.respondJson
import testing.testSharedManager
import utils.events.HostManager

@RunWith(RobolectricTestRunner::class)
class BackendHostsTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun hostsAreNormalisedToHttpsBaseUrls() {
        // Surrounding spaces, the path and the query are dropped, and a bare host gains the https
        // scheme.
        assertEquals("https://a.example", normalizeToBaseUrl(" a.example/some/path?q=1 "))
        // An http URL on port 443 becomes https, and the port is dropped because it is the https
        // default.
        assertEquals("https://a.example", normalizeToBaseUrl("http://a.example:443"))
        // A port other than 443 is kept in the base URL.
        assertEquals("https://a.example:8443", normalizeToBaseUrl("a.example:8443"))
        assertNull(normalizeToBaseUrl("   "))
        // The scheme is stripped and any explicit port is kept, which is the form that
        // hostManager.hostUrl holds.
        assertEquals("a.example:8443", baseUrlToKtorHost("https://a.example:8443"))
        assertEquals("a.example", baseUrlToKtorHost("https://a.example"))
        // Only the first occurrence of each entry is kept, so the order of first appearance
        // survives.
        assertEquals(listOf("x", "y"), dedupePreserveOrder(listOf("x", "y", "x")))
    }

    @Test
    fun transportFailuresWalkTheChainThenFallBackToTheMailbox() = runBlocking {
        val sharedManager = testSharedManager()
        // resetIndex = true points the chain at its first entry, so startup publishes a.example.
        sharedManager.setActiveBackendHostChain(listOf("https://a.example", "https://b.example:8443"), resetIndex = true)
        val hostManager = HostManager()
        var mailReads = 0
        val mail = object : ImapHostFetchPort {
            override suspend fun fetchLatestSignedHostList(): Result<BackendHostsResponse> {
                mailReads++
                return Result.success(BackendHostsResponse(prod = listOf("c.example", "c.example", "d.example")))
            }
        }
        val repository = BackendHostsRepository(mockClient { respondJson("{}") }, sharedManager)
        val coordinator = BackendHostsCoordinator(sharedManager, hostManager, repository, mail)

        coordinator.applyPersistedConfigurationAtStartup()
        assertEquals("a.example", hostManager.hostUrl.value)

        coordinator.onTransportFailure()
        withTimeout(5_000) { hostManager.hostUrl.first { it == "b.example:8443" } }
        // a second failure within the debounce window is the same outage
        coordinator.onTransportFailure()
        // The sleep runs past the debounce window, so the next failure counts as a new outage
        // rather than being absorbed.
        Thread.sleep(2_100)
        // at the chain's end, without a token, the mailbox supplies a new chain
        coordinator.onTransportFailure()
        withTimeout(5_000) { hostManager.hostUrl.first { it == "c.example" } }
        assertEquals(1, mailReads)
        // The mailbox list c, c, d comes out as two https base URLs with the duplicate removed.
        assertEquals(listOf("https://c.example", "https://d.example"), sharedManager.activeBackendHostChainResolved())
        assertEquals(BackendHostListSource.IMAP, sharedManager.backendHostListSource)
    }
}
