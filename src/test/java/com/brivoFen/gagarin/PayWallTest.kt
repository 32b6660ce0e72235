package com.brivoFen.gagarin

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStore
import core.Injector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import testing.tap
import utils.preferences.SharedManager

/** J16 and J8: the paywall on the Play billing stand-in, reached from the free quota and the free-limit dialog. */
@RunWith(RobolectricTestRunner::class)
class PayWallTest {

    @get:Rule(order = 0)
    val process = AppProcess()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val sharedManager get() = Injector.get<SharedManager>()

    /**
     * Taps Premium, then waits for the Go Premium header, so callers always start on a paywall
     * that is fully shown.
     */
    private fun openPayWall() {
        compose.awaitText("Premium").tap()
        compose.awaitText("Go Premium")
    }

    @Test
    fun payWallShowsTheStorePlansAndSubscribeEndsUnpaid() = compose.launchSignedIn("paywall@mail.test").use {
        openPayWall()
        for (price in listOf("$4.99", "$12.99", "$22.99", "$39.99")) compose.awaitText(price)
        compose.awaitText("Subscribe").tap()
        // Waits until no node carries progress-bar range info. Without this wait, the Go Premium
        // check below could pass before the purchase attempt had ended.
        compose.awaitCondition { compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        compose.awaitText("Go Premium")
        // With no approved purchase, the account's plan stays null, so the unpaid subscribe stored
        // nothing.
        assertEquals(null, StandIns.backend.accounts.getValue("paywall@mail.test").subscriptionPlan)
        compose.awaitText("Pay on the web site").tap()
        // Robolectric removes each started activity from its queue as it is read, so polling goes
        // through them until the web payment link is started.
        compose.awaitCondition {
            shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity?.dataString == "https://pay.example/en"
        }
        // Leaving through the nav bar button must bring back the main screen and remove the
        // paywall.
        compose.onNodeWithContentDescription("NavBarButton").tap()
        compose.awaitText("Let's go")
        compose.awaitGone("Go Premium")
    }

    @Test
    fun filledFreeQuotaOpensTheFreeLimitDialogThenThePayWall() {
        // The account must exist before the UI launches, so that its usage can be set first.
        runBlocking { StandIns.signIn("quota@mail.test") }
        // Sets the usage that the following steps rely on to reach the Free limit used dialog
        // instead of a connection.
        StandIns.backend.accounts.getValue("quota@mail.test").usedGb = 10.0
        compose.launchSignedIn("quota@mail.test").use {
            // Left appears once the quota stats are on screen, so the main button is not tapped
            // before they load.
            compose.awaitText("Left")
            compose.awaitText("Let's go").tap()
            compose.awaitText("Free limit used")
            compose.awaitText("OK").tap()
            compose.awaitText("Go Premium")
        }
    }

    @Test
    fun purchaseMadeInTheStoreSubscribesAndClosesThePayWall() = compose.launchSignedIn("buyer@mail.test").use {
        openPayWall()
        compose.awaitText("$39.99")
        PlayStore.approveNextPurchase()
        compose.awaitText("Subscribe").tap()
        // The approved purchase must be recorded and the paywall closed before this text shows, so
        // this wait gets 15 seconds.
        compose.awaitText("Let's go", timeoutMs = 15_000)
        compose.awaitGone("Go Premium")
        // The account now holds the yearly plan id that the approved purchase sent.
        assertEquals("basic-plan-yearly", StandIns.backend.accounts.getValue("buyer@mail.test").subscriptionPlan)
    }
}
