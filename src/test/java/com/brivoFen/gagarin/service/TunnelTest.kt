/*
 * Walks the VPN connection path in Robolectric: tapping the main button, answering the system
 * consent dialog, and running HevSocks5TunnelService by hand, because Robolectric queues service
 * starts instead of running them. runHost is the pump that every wait calls. It advances the main
 * looper and feeds each queued start intent to a single ServiceController held in tunnel, which
 * stopTunnel destroys after each test. State is read from the IVPNFeature button state flow. The
 * tests check the foreground notification, the tun builder's app lists, a SOCKS handshake on the
 * local port, broadcasts to the service and the stored start time.
 */
package com.brivoFen.gagarin.service

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brivoFen.gagarin.App
import com.brivoFen.gagarin.MainActivity
import core.Injector
import features.vpnFeature.IVPNFeature
import java.io.DataInputStream
import java.net.Socket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import presentation.modules.mainVPNButton.VpnState
import stubs.host.TunDevice
import testing.AppProcess
import testing.RecordingProcess
import testing.StandIns
import testing.awaitCondition
import testing.awaitText
import testing.launchSignedIn
import testing.isShown
import testing.tap
import utils.preferences.SharedManager

/** The tunnel path (J5, J6, J12, J24): main button -> VPN manager -> MainActivity -> HevSocks5TunnelService -> libXray + hev. */
@RunWith(RobolectricTestRunner::class)
class TunnelTest {

    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val sharedManager get() = Injector.get<SharedManager>()
    /**
     * Stays null until the first start intent arrives, and stays null if consent is refused, which
     * the refused-consent test asserts.
     */
    private var tunnel: ServiceController<HevSocks5TunnelService>? = null

    /**
     * Runs the main thread's delayed work and does what Android does with startForegroundService:
     * creates the tunnel service once and hands it each start intent in turn.
     */
    private fun runHost() {
        // Advances the main looper by 100 ms so that posted and delayed work runs before the
        // queued service starts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        while (true) {
            // Reading nextStartedService removes the intent from the queue, so the loop ends once
            // every pending start has been handled.
            val intent = shadowOf(app).nextStartedService ?: return
            // Keeping one controller means later intents, such as stops, reach the same instance
            // that started the tunnel.
            val service = tunnel ?: Robolectric.buildService(HevSocks5TunnelService::class.java, intent).create().also { tunnel = it }
            // Every delivery is passed with no flags and a start id of 1.
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    /** Taps the main button and answers the system's VPN consent dialog when MainActivity opens it. */
    private fun ActivityScenario<MainActivity>.connect(consent: Int = Activity.RESULT_OK) {
        tapMainButton("Let's go")
        var consentIntent: Intent? = null
        onActivity { activity ->
            compose.awaitCondition {
                runHost()
                // Permission requests also arrive as activities started for result. They are
                // skipped, so a notification permission request is never answered as if it were
                // VPN consent.
                consentIntent = shadowOf(activity).nextStartedActivityForResult?.intent?.takeIf { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
                consentIntent != null
            }
            // Returns the chosen result code to MainActivity. RESULT_CANCELED plays the user
            // refusing.
            shadowOf(activity).receiveResult(consentIntent, consent, null)
        }
    }

    /**
     * Polls for 30 s by default and pumps the host on each poll, because state changes depend on
     * service work that only runHost drives.
     */
    private fun awaitState(state: VpnState, timeoutMs: Long = 30_000) =
        compose.awaitCondition(timeoutMs) { runHost(); vpnState() == state }

    /**
     * Reads the current value of the shared button state flow. The resume test overwrites this
     * same value directly.
     */
    private fun vpnState() = Injector.get<IVPNFeature>().vpnButtonState.value

    private fun tapMainButton(label: String) = compose.awaitText(label).tap()

    @After
    fun stopTunnel() {
        // Destroys the tunnel service if one was created, so that it does not outlive the test.
        tunnel?.destroy()
    }

    @Test
    fun connectingBringsTheTunnelUp() = compose.launchSignedIn("connect@mail.test").use {
        it.connect()
        awaitState(VpnState.ACTIVE)
        compose.awaitText("VPN off")
        // A recorded foreground notification shows that the service entered the foreground.
        assertNotNull(shadowOf(tunnel!!.get()).lastForegroundNotification)
        // Only the app's own package is disallowed, so the app's own traffic is kept out of the
        // tunnel.
        assertEquals(listOf(app.packageName), TunDevice.established!!.disallowedApplications)
        Socket("127.0.0.1", 10808).use { socks ->
            socks.getOutputStream().write(byteArrayOf(5, 1, 0))
            val reply = ByteArray(2).also { DataInputStream(socks.getInputStream()).readFully(it) }
            assertArrayEquals(byteArrayOf(5, 0), reply)
        }
        // The start time is polled rather than read once, since it can be stored after the state
        // turns ACTIVE.
        compose.awaitCondition { runHost(); sharedManager.vpnConnectionStartTime > 0 }
    }

    @Test
    fun aSlowNetworkLeavesTheMainThreadFree() = compose.launchSignedIn("slow@mail.test").use {
        val slowNetwork = CountDownLatch(1)
        StandIns.backend.slowNetwork = slowNetwork
        try {
            it.connect()
            // The start command returns while the check waits; one that waited with it on the main
            // thread would outlast the preflight's timeouts, and the tunnel would not come up
            compose.awaitCondition(20_000) { runHost(); "connectivity check waits" in StandIns.backend.log }
        } finally {
            // Clearing the hook before releasing the latch lets later calls run normally while the
            // waiting check resumes.
            StandIns.backend.slowNetwork = null
            slowNetwork.countDown()
        }
        // Once released, the check finishes and the tunnel must still reach ACTIVE.
        awaitState(VpnState.ACTIVE)
    }

    @Test
    fun disconnectingStopsTheTunnel() = compose.launchSignedIn("disconnect@mail.test").use {
        it.connect()
        awaitState(VpnState.ACTIVE)
        tapMainButton("VPN off")
        awaitState(VpnState.INACTIVE)
        compose.awaitText("Let's go")
        // The service must have left the foreground on disconnect.
        assertTrue(shadowOf(tunnel!!.get()).isForegroundStopped)
        // The stored start time is reset to 0, so there is nothing left for a timer to resume
        // from.
        assertEquals(0L, sharedManager.vpnConnectionStartTime)
        // One stop message to the service, not one per delivery attempt
        assertEquals(1, shadowOf(app).broadcastIntents.count { b -> b.action == "com.gagarin.action.service" && b.getIntExtra("key", 0) == 4 })
    }

    @Test
    fun refusedConsentLeavesTheButtonInactive() = compose.launchSignedIn("refuse@mail.test").use {
        it.connect(consent = Activity.RESULT_CANCELED)
        awaitState(VpnState.INACTIVE)
        compose.awaitText("Let's go")
        assertNull(tunnel)
    }

    @Test
    @Config(shadows = [RecordingProcess::class])
    fun failingPreflightShowsAnErrorThenInactive() = compose.launchSignedIn("preflight@mail.test").use {
        // Cleared first so that the check below sees only broadcasts recorded during this test.
        RecordingProcess.broadcastsBeforeKill = null
        StandIns.backend.internetUp = false
        try {
            it.connect()
            // Both states must be seen in order: the error first, then the button settling back to
            // inactive.
            awaitState(VpnState.ERROR)
            awaitState(VpnState.INACTIVE)
            // The stop ends the tunnel's process, so the failure must reach the UI before it
            assertTrue(RecordingProcess.broadcastsBeforeKill!!.any { b -> b.action == "com.gagarin.action.vpnManager" && b.getIntExtra("key", 0) == 33 })
        } finally {
            // Restored in finally so that a failing assertion still brings the internet flag back
            // up.
            StandIns.backend.internetUp = true
        }
    }

    @Test
    fun splitTunnelSettingsReachTheBuilder() = compose.launchSignedIn("split@mail.test").use {
        // Installs the package so that it exists on the device when the split-tunnel list is
        // applied.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.browser" })
        sharedManager.splitTunnelingEnabled = true
        // With bypass off, the list names the apps that go through the tunnel, which is why they
        // appear as allowedApplications.
        sharedManager.splitTunnelingBypassSelected = false
        sharedManager.splitTunnelingPackages = listOf("org.example.browser")
        it.connect()
        awaitState(VpnState.ACTIVE)
        assertEquals(listOf("org.example.browser"), TunDevice.established!!.allowedApplications)
    }

    @Test
    fun resumeRestoresTheStateAndTimer() {
        val started = compose.launchSignedIn("resume@mail.test").use {
            it.connect()
            awaitState(VpnState.ACTIVE)
            // Sleeping past one second gives a nonzero elapsed time, so a timer shown from the
            // restored start time cannot read 00:00:00.
            Thread.sleep(1_100)
            // The use block returns the stored start time for comparison after the relaunch.
            sharedManager.vpnConnectionStartTime
        }
        // The UI comes back knowing nothing of the tunnel, as a new UI process would; only the service can tell.
        Injector.get<IVPNFeature>().vpnButtonState.value = VpnState.INACTIVE
        // The fresh launch must learn the active state from the service, which runHost keeps
        // delivering while the test polls for VPN off.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.awaitCondition { runHost(); compose.isShown("VPN off") }
            // An unchanged start time means the timer continues from the first connection instead
            // of restarting.
            assertEquals(started, sharedManager.vpnConnectionStartTime)
            assertFalse(compose.isShown("00:00:00"))
        }
    }
}
