package com.brivoFen.gagarin

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import core.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppProcess
import testing.StandIns
import testing.awaitCondition
import testing.awaitGone
import testing.awaitText
import testing.launchSignedIn
import testing.isShown
import testing.tap
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

/** The main screen's jobs, from MainActivity through App with the real Koin graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val sharedManager get() = Injector.get<SharedManager>()

    private fun openMenu() = compose.onNodeWithContentDescription("Menu").tap()

    /**
     * nextStartedActivity removes and returns one recorded activity start, or null when none is
     * left, so each call consumes one intent.
     */
    private fun nextStartedIntent(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity

    @Test
    fun choosingAServerMakesMainUseIt() = compose.launchSignedIn("servers-ui@mail.test").use {
        compose.awaitText("Germany").tap()
        compose.awaitText("Servers")
        compose.awaitText("Netherlands").tap()
        compose.awaitText("Let's go")
        compose.awaitCondition { sharedManager.selectedServer?.id == "nl-1" }
        compose.awaitText("Netherlands")
        // The expression body must return Unit for JUnit; without this line, the function would
        // return the last awaitText's value.
        Unit
    }

    @Test
    fun serverLampsFollowTheEndpointProbes() = compose.launchSignedIn("lamps@mail.test").use {
        compose.awaitCondition { sharedManager.getAllCachedVpnConfigs().size == 3 }
        compose.awaitText("Germany").tap()
        compose.awaitText("Finland")
        // Of the three cached endpoints, exactly one must be marked Offline and two must carry a
        // latency description containing " ms)".
        compose.awaitCondition { compose.onAllNodes(hasContentDescription("Offline")).fetchSemanticsNodes().size == 1 }
        compose.awaitCondition { compose.onAllNodes(hasContentDescription(" ms)", substring = true)).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun bannerTapOpensItsLink() = compose.launchSignedIn("banner@mail.test").use {
        compose.awaitText("Invite a friend")
        compose.awaitCondition { compose.onAllNodes(hasContentDescription("Invite a friend")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Invite a friend").performClick()
        // Polls the recorded starts until one carries the banner's link as its data.
        compose.awaitCondition { nextStartedIntent()?.dataString == "https://serverback1.provider.example/invite" }
    }

    @Test
    fun drawerShowsTheStatusAndTheMenu() = compose.launchSignedIn("drawer@mail.test").use {
        compose.awaitText("Germany")
        openMenu()
        // Each text is awaited in turn; the list gives the texts to find, not their order on
        // screen.
        for (text in listOf("Connection", "Disconnected", "Account", "drawer@mail.test", "Routing rules", "Split tunnelling", "Rate app", "Share app", "Settings", "Sign out", "Delete account")) {
            compose.awaitText(text)
        }
    }

    @Test
    fun routingRulesAreLockedForFreeUsers() = compose.launchSignedIn("free-routing@mail.test").use {
        openMenu()
        compose.awaitText("Routing rules").tap()
        compose.awaitText("Premium feature")
        compose.awaitText("Subscribe").tap()
        compose.awaitText("Go Premium")
        Unit
    }

    /**
     * Only toggleables inside a dialog, so switches on the main screen are never counted. Indices
     * follow semantics tree order.
     */
    private fun dialogToggles() = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))

    @Test
    fun routingRulesAreEditedInTheDialog() = compose.launchSignedIn("routing-ui@mail.test", subscribed = true).use {
        // Waiting for Premium to disappear confirms that the subscription is loaded before the
        // menu is used.
        compose.awaitGone("Premium")
        openMenu()
        compose.awaitText("Routing rules").tap()
        compose.awaitText("Enable custom routing")
        // The first dialog toggle turns routing on, and the flag is asserted right after the
        // click, with no wait.
        dialogToggles()[0].performClick()
        assertTrue(sharedManager.routingEnabled)
        dialogToggles()[1].performClick()
        // Together, the second and third toggles must set fake DNS and the IPv6 tunnel, which are
        // checked in one assertion.
        dialogToggles()[2].performClick()
        assertTrue(sharedManager.fakeDnsEnabled && sharedManager.experimentalIpv6Tunnel)
        compose.onNode(hasSetTextAction()).performTextInput("example.org")
        // The first entry is added with the default type, which the assertion below expects to be
        // DOMAIN.
        compose.awaitText("Add").tap()
        compose.awaitText("Zone").tap()
        compose.onNode(hasSetTextAction()).performTextInput(".by")
        compose.awaitText("Add").tap()
        // Scrolls the dialog's list to .by so that entry is composed before the stored list is
        // compared.
        compose.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText(".by"))
        assertEquals(
            listOf(RoutingDomain("example.org", true, RoutingEntryType.DOMAIN), RoutingDomain(".by", true, RoutingEntryType.ZONE)),
            sharedManager.routingDomains,
        )
        val ruleSwitches = compose.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch))
        val row = compose.onNodeWithText("example.org").fetchSemanticsNode().boundsInRoot.center.y
        // Picks the switch whose vertical centre lies within 10 px of the example.org text's
        // centre, which is the switch on that rule's row.
        ruleSwitches[ruleSwitches.fetchSemanticsNodes().indexOfFirst { kotlin.math.abs(it.boundsInRoot.center.y - row) < 10f }].performClick()
        // Turning a rule off keeps it in the list with enabled set to false.
        compose.awaitCondition { sharedManager.routingDomains.first { it.domain == "example.org" }.enabled == false }
        // Index 1 is the Remove button of the second rule, .by, so only example.org must remain.
        compose.onAllNodesWithText("Remove")[1].tap()
        compose.awaitCondition { sharedManager.routingDomains.map { it.domain } == listOf("example.org") }
        compose.onAllNodesWithText("Close")[0].tap()
        compose.awaitGone("Enable custom routing")
    }

    @Test
    fun splitTunnellingIsSetInTheDialog() = compose.launchSignedIn("split-ui@mail.test").use {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Registers two launcher activities with Robolectric's package manager, so the app list
        // has known entries to filter.
        for ((pkg, label) in listOf("org.example.browser" to "Browser", "org.example.notes" to "Notes")) {
            shadowOf(ApplicationProvider.getApplicationContext<App>().packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ApplicationInfo().apply { packageName = pkg } }
                nonLocalizedLabel = label
            })
        }
        openMenu()
        compose.awaitText("Split tunnelling").tap()
        compose.awaitText("Enable split tunnelling")
        dialogToggles()[0].performClick()
        compose.awaitText("Only selected apps use the VPN").tap()
        compose.onNode(hasSetTextAction()).performTextInput("brow")
        compose.awaitGone("Notes")
        compose.awaitText("Browser")
        // After the filter, the second dialog toggle belongs to the Browser row; the first is
        // still the enable switch.
        dialogToggles()[1].performClick()
        compose.awaitCondition { sharedManager.splitTunnelingPackages == listOf("org.example.browser") }
        assertTrue(sharedManager.splitTunnelingEnabled)
        assertFalse(sharedManager.splitTunnelingBypassSelected)
    }

    @Test
    fun shareOpensTheShareSheetAndRateFallsBackToTheStore() = compose.launchSignedIn("share@mail.test").use {
        openMenu()
        compose.awaitText("Share app").tap()
        // The share tap starts a chooser that wraps a send intent; !! fails the test if nothing
        // was started.
        val chooser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The single-argument getParcelableExtra is deprecated on newer APIs, and the suppression
        // keeps the call.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("I use this VPN"))
        openMenu()
        compose.awaitText("Rate app").tap()
        // Rate falls back to the store's details page, which is recognized by the app id in the
        // intent's data.
        compose.awaitCondition { nextStartedIntent()?.dataString?.contains("details?id=com.brivoFen.gagarin") == true }
    }

    @Test
    fun signOutReachesLogin() = compose.launchSignedIn("signout@mail.test").use {
        val token = sharedManager.token
        openMenu()
        compose.awaitText("Sign out").tap()
        compose.awaitText("Do you want to sign out?")
        compose.awaitText("OK").tap()
        compose.awaitText("Sign in", timeoutMs = 40_000)
        assertEquals("", sharedManager.token)
        assertFalse(StandIns.backend.tokens.containsKey(token))
    }

    @Test
    fun deleteAccountReachesLogin() = compose.launchSignedIn("delete@mail.test").use {
        openMenu()
        compose.awaitText("Delete account").tap()
        compose.awaitText("OK").tap()
        compose.awaitText("Sign in", timeoutMs = 40_000)
        assertFalse(StandIns.backend.accounts.containsKey("delete@mail.test"))
    }

    @Test
    fun subscriptionHidesQuotaAndPremium() {
        // The free account shows Premium and the Left quota text. The paid account hides both and
        // shows its subscription end in the menu.
        compose.launchSignedIn("free@mail.test").use {
            compose.awaitText("Premium")
            compose.awaitText("Left")
        }
        compose.launchSignedIn("paid@mail.test", subscribed = true).use {
            compose.awaitGone("Premium")
            assertFalse(compose.isShown("Left"))
            openMenu()
            compose.awaitText("Subscription until")
        }
    }

    @Test
    fun settingsScreenShowsAccountAndVersionAndGoesBack() = compose.launchSignedIn("settings@mail.test").use {
        openMenu()
        compose.awaitText("Settings").tap()
        compose.awaitText("Email: settings@mail.test")
        // The version appears in the name(code) shape, here 1.0.0 and 1.
        compose.awaitText("Version: 1.0.0(1)")
        compose.awaitText("Sign out")
        compose.onNodeWithContentDescription("back to main").tap()
        compose.awaitText("Let's go")
        Unit
    }

    @Test
    fun unsupportedVersionOpensTheForceUpdateDialog() {
        // A minimum version above the app's version makes launch open the force-update dialog. The
        // finally block restores 1.0.0, so later tests do not inherit the raised minimum.
        StandIns.backend.minVersion = "9.0.0"
        try {
            compose.launchSignedIn("old-version@mail.test").use { compose.awaitText("Update required") }
        } finally {
            StandIns.backend.minVersion = "1.0.0"
        }
    }

    @Test
    fun russianClientSeesRoutingTurnedOn() = compose.launchSignedIn("ru-ui@mail.test").use {
        // Matched as a substring with a 15-second wait; the routing flag must also be stored as
        // on.
        compose.awaitText("Routing turned on", substring = true, timeoutMs = 15_000)
        assertTrue(sharedManager.routingEnabled)
    }

    @Test
    fun pushTokenReachesTheBackend() = compose.launchSignedIn("push@mail.test").use {
        compose.awaitCondition { StandIns.backend.accounts.getValue("push@mail.test").pushToken != null }
        assertEquals(sharedManager.pushToken, StandIns.backend.accounts.getValue("push@mail.test").pushToken)
    }

    @Test
    fun expiredTokenForcesLogout() = compose.launchSignedIn("expiring@mail.test").use {
        StandIns.backend.tokens.remove(sharedManager.token)
        it.recreate()
        compose.awaitText("Sign in", timeoutMs = 40_000)
        assertEquals("", sharedManager.token)
    }
}
