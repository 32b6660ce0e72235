package features

import core.Injector
import features.authFeature.IAuthFeature
import features.backendHosts.BackendHostListSource
import features.backendHosts.BackendHostsCoordinator
import features.geoFeature.RoutingGeoAutoEnable
import features.subscriptionFeature.ISubscriptionFeature
import features.userDataFeature.IUserDataFeature
import features.vpnFeature.IVpnConfigRepository
import features.vpnFeature.tcpEndpointProbe
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import presentation.modules.mainVPNButton.VpnState
import testing.AppProcess
import testing.StandIns
import utils.events.HostManager
import utils.events.KotlinBus
import utils.events.TokenExpired
import utils.preferences.SharedManager

/** The domain calls of the jobs, through the app's features and its OkHttp client, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest {

    @get:Rule
    val process = AppProcess()

    private val sharedManager get() = Injector.get<SharedManager>()
    private val userData get() = Injector.get<IUserDataFeature>()

    @Test
    fun serversConfigsAndProbe() = runBlocking {
        StandIns.signIn("servers@mail.test")
        // getOrThrow turns a failed Result into an exception, so any request failure fails the
        // test at this point.
        val servers = userData.getServers().getOrThrow()
        assertEquals(listOf("de-1", "nl-1", "fi-1"), servers.map { it.id })
        val config = Injector.get<IVpnConfigRepository>().getXrayConfiguration("de-1").getOrThrow()
        val vnext = config.outbounds.first().settings.vnext.single()
        assertEquals(24431, vnext.port)
        // success shows that the config's address and port accept a TCP connection within the
        // given timeout.
        assertTrue(tcpEndpointProbe(vnext.address!!, vnext.port!!, 2_000).success)
    }

    @Test
    fun quotaBannersVersionAndPushToken() = runBlocking {
        StandIns.signIn("quota@mail.test")
        val stats = userData.getClientStats().getOrThrow()
        assertEquals(10.0, stats.total, 0.0)
        // A total of 10.0 does not count as a filled free limit.
        assertFalse(stats.filledFreeLimit)
        val banner = userData.getBanners().getOrThrow().single()
        assertTrue(banner.picLink.startsWith("https://serverback1.provider.example/static/"))
        assertTrue(userData.checkVersion().getOrThrow().msg)
        // Raising the required minimum makes the same version check report false.
        StandIns.backend.minVersion = "2.0.0"
        try {
            assertFalse(userData.checkVersion().getOrThrow().msg)
        } finally {
            // Reset in finally so that a failed assertion does not leave the higher minimum in
            // place.
            StandIns.backend.minVersion = "1.0.0"
        }
        userData.postPushToken("push-token-1").getOrThrow()
        assertEquals("push-token-1", StandIns.backend.accounts.getValue("quota@mail.test").pushToken)
    }

    @Test
    fun subscriptionFollowsTheRecordedPurchase() = runBlocking {
        StandIns.signIn("subscriber@mail.test")
        val subscription = Injector.get<ISubscriptionFeature>()
        // A fresh account has no subscription until a purchase is sent.
        assertFalse(subscription.check().getOrThrow())
        subscription.sendSubscriptionInfo("basic-plan-monthly", "purchase-token", "Android").getOrThrow()
        assertTrue(subscription.check().getOrThrow())
        // After the purchase is recorded, the check also stores a non-blank end date.
        assertTrue(sharedManager.subscriptionEndIso!!.isNotBlank())
    }

    @Test
    fun signOutEndsTheTokenAndDeleteForgetsTheAccount() = runBlocking {
        val auth = Injector.get<IAuthFeature>()
        StandIns.signIn("leaver@mail.test")
        // Kept before logout so the test can confirm that the backend forgot this token.
        val token = sharedManager.token
        auth.logOut().getOrThrow()
        assertEquals("", sharedManager.token)
        assertNull(StandIns.backend.tokens[token])

        // A new sign-in gives removeAccount a valid token after the logout above.
        StandIns.signIn("leaver@mail.test")
        auth.removeAccount().getOrThrow()
        assertFalse(StandIns.backend.accounts.containsKey("leaver@mail.test"))
    }

    @Test
    fun unauthorisedCallWithATokenPublishesTokenExpired() = runBlocking {
        StandIns.backend
        // A token the backend does not know, so the next call is answered as unauthorised.
        sharedManager.token = "expired-token"
        val expired = CompletableDeferred<Unit>()
        // UNDISPATCHED starts the listener body right away, so subscribing begins before the
        // request below is sent. On Default, it collects away from the thread that runBlocking
        // holds.
        val listener = launch(Dispatchers.Default, start = CoroutineStart.UNDISPATCHED) {
            KotlinBus.subscribe { if (it == TokenExpired) expired.complete(Unit) }
        }
        try {
            assertTrue(userData.getServers().isFailure)
            // Bounded wait, so a missing event fails the test after 5 seconds instead of hanging
            // it.
            withTimeout(5_000) { expired.await() }
        } finally {
            // Cancelling ends the subscription. Otherwise this child job would keep runBlocking
            // from returning.
            listener.cancel()
        }
    }

    @Test
    fun russianClientGetsRoutingTurnedOn() = runBlocking {
        StandIns.signIn("geo@mail.test")
        Injector.get<RoutingGeoAutoEnable>().onAppForegroundOrResume(VpnState.INACTIVE)
        assertTrue(sharedManager.routingEnabled)
        assertEquals("RU", sharedManager.lastClientCountryIso2)
    }

    @Test
    fun hostsFromTheApiFailoverAndTheMailbox() = runBlocking {
        StandIns.mail
        StandIns.signIn("hosts@mail.test")
        val coordinator = Injector.get<BackendHostsCoordinator>()
        val hostManager = Injector.get<HostManager>()
        // The manual refresh from the API stores the host chain and points HostManager at its
        // first host, stored without the scheme.
        coordinator.refreshFromApiForManualAction().getOrThrow()
        assertEquals(listOf("https://serverback1.provider.example", "https://serverback2.provider.example"), sharedManager.activeBackendHostChainResolved())
        assertEquals("serverback1.provider.example", hostManager.hostUrl.value)

        // A host that does not answer: the transport failure moves the app to the next one.
        sharedManager.setActiveBackendHostChain(listOf("https://deadhost.provider.example", "https://serverback1.provider.example"), resetIndex = true)
        // Reinstalls from the stored chain, so the next request goes to the dead host first.
        coordinator.reinstallForCurrentBuild()
        // The request to the dead host fails with a transport error.
        assertTrue(userData.getServers().isFailure)
        // Waits up to 5 seconds for HostManager to move away from the dead host.
        withTimeout(5_000) { hostManager.hostUrl.first { it != "deadhost.provider.example" } }
        // The next request goes to the following host in the chain and succeeds.
        assertTrue(userData.getServers().isSuccess)

        val fromMail = coordinator.refreshFromMailForManualAction().getOrThrow()
        // The mailbox list comes back as bare host names in its own order, and IMAP is recorded as
        // the source of the list.
        assertEquals(listOf("serverback2.provider.example", "serverback1.provider.example"), fromMail.prod)
        assertEquals(BackendHostListSource.IMAP, sharedManager.backendHostListSource)
    }
}
