package com.brivoFen.gagarin

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.WindowCompat
import androidx.test.core.app.ActivityScenario
import core.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import testing.StandIns
import testing.awaitText
import testing.isShown
import testing.tap
import testing.awaitCondition
import kotlinx.coroutines.runBlocking
import utils.preferences.SharedManager

/** J1–J4: the first screen for each state, onboarding, e-mail sign-in and the code screen. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest {

    /**
     * The lower order wraps the higher one, so the process rule is set up before the compose rule
     * and torn down after it.
     */
    @get:Rule(order = 0)
    val process = AppProcess()

    /**
     * The empty rule starts no activity; each test launches its own through launch().
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * A getter, so SharedManager is looked up on each access rather than when the test instance is
     * built, which happens before the rules run.
     */
    private val sharedManager get() = Injector.get<SharedManager>()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    @Test
    fun firstScreenFollowsTheStoredState() {
        // The three launches share stored state and must run in this order: a fresh state shows
        // onboarding, the second launch shows sign-in, and the third, after StandIns.signIn, shows
        // the main screen.
        launch().use {
            compose.awaitText("Fast and secure")
            // The dark theme's system bars keep light icons
            it.onActivity { a -> assertFalse(WindowCompat.getInsetsController(a.window, a.window.decorView).isAppearanceLightStatusBars) }
        }
        launch().use { compose.awaitText("Sign in") }
        runBlocking { StandIns.signIn("returning@mail.test") }
        launch().use { compose.awaitText("Let's go") }
    }

    @Test
    fun onboardingPagesLeadToSignUpAndTheLoginRowToLogin() {
        launch().use {
            compose.awaitText("Fast and secure")
            compose.awaitText("Next").tap()
            compose.awaitText("Next").tap()
            compose.awaitText("Launch").tap()
            compose.awaitText("Create an account")
        }
        // Setting the flag back to true makes the next launch show onboarding again, where the Log
        // in row is tapped.
        sharedManager.firstTimeLaunch = true
        launch().use {
            compose.awaitText("Log in").tap()
            compose.awaitText("Sign in")
        }
    }

    @Test
    fun invalidEmailShowsTheDialogAndAValidOneOpensTheCodeScreen() {
        sharedManager.firstTimeLaunch = false
        StandIns.backend
        launch().use {
            compose.awaitText("Sign in")
            // hasSetTextAction matches the single text field; acting through onNode fails if more
            // than one node matches.
            compose.onNode(hasSetTextAction()).performTextInput("not-an-email")
            compose.onNode(hasSetTextAction()).performImeAction()
            compose.awaitText("Please enter a valid email address.")
            compose.awaitText("OK").tap()
            compose.onNode(hasSetTextAction()).performTextInput("ui-user@mail.test")
            compose.awaitText("Send code").tap()
            compose.awaitText("Enter the code from the email")
            assertTrue(StandIns.backend.log.any { it.startsWith("code for ui-user@mail.test") })
        }
    }

    @Test
    fun wrongCodeIsRejectedAndTheRightOneOpensMain() {
        sharedManager.firstTimeLaunch = false
        StandIns.backend
        launch().use {
            compose.onNode(hasSetTextAction()).performTextInput("coder@mail.test")
            compose.awaitText("Send code").tap()
            compose.awaitText("Enter the code from the email")
            // The wrong code is whichever of 1111 and 2222 differs from the real one, so it can
            // never match by chance.
            val code = StandIns.codeFor("coder@mail.test")
            val wrong = if (code == "1111") "2222" else "1111"
            // Token checks are counted before typing. The wait below ends when a new check
            // appears, since typing the code triggers the check without any button tap.
            val checks = StandIns.backend.log.count { it.endsWith("generate_token") }
            compose.onNode(hasSetTextAction()).performTextInput(wrong)
            compose.awaitCondition { StandIns.backend.log.count { it.endsWith("generate_token") } > checks }
            compose.waitForIdle()
            assertTrue(sharedManager.token.isEmpty())
            // Replacement rather than input, so the field holds only the real code.
            compose.onNode(hasSetTextAction()).performTextReplacement(code)
            compose.awaitText("Let's go", timeoutMs = 20_000)
            assertTrue(sharedManager.token.isNotEmpty())
            assertTrue(!compose.isShown("Enter the code from the email"))
        }
    }

    @Test
    fun codeScreenTimerEnablesResendWhichSendsANewCode() {
        sharedManager.firstTimeLaunch = false
        StandIns.backend
        launch().use {
            compose.onNode(hasSetTextAction()).performTextInput("resend@mail.test")
            compose.awaitText("Send code").tap()
            compose.awaitText("00:60")
            val codes = StandIns.backend.log.count { it.startsWith("code for resend@mail.test") }
            // Before the countdown ends, Send again does nothing.
            compose.awaitText("Send again").tap()
            compose.waitForIdle()
            assertEquals(codes, StandIns.backend.log.count { it.startsWith("code for resend@mail.test") })
            // Advances the main looper's clock by 62 seconds, past the 60-second countdown, and
            // runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62))
            compose.awaitText("00:00")
            compose.awaitText("Send again").tap()
            compose.awaitCondition { StandIns.backend.log.count { it.startsWith("code for resend@mail.test") } > codes }
            compose.awaitText("00:60")
        }
    }
}
