/*
 * Starts the backend and mail servers once per test JVM, on first access, and offers helpers to
 * read sign-in codes from the backend log. It also signs in through the app's IOTPFeature and
 * launches MainActivity signed in and on its main screen. launchSignedIn depends on signIn, which
 * depends on the backend being started and its log holding the latest code.
 */
package testing

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.brivoFen.gagarin.MainActivity
import core.Injector
import features.otpFeature.IOTPFeature
import java.io.File
import java.time.Instant
import kotlinx.coroutines.runBlocking
import stubs.backend.BackendStandIn
import stubs.backend.MailStandIn
import utils.preferences.SharedManager

/** The stand-ins of stubs/backend, started once for the test JVM. */
object StandIns {
    /**
     * lazy on an object makes the start happen once and only on first access, and later reads
     * reuse the running instance.
     */
    val backend: BackendStandIn by lazy { BackendStandIn(File("stubs/backend")).also { it.start() } }
    /**
     * The mail server is built on backend.data, so touching mail starts the backend first.
     */
    val mail: MailStandIn by lazy { MailStandIn(backend.data).also { it.start() } }

    /** The code the backend printed for [email]'s latest sign-in. */
    fun codeFor(email: String): String =
        backend.log.last { it.startsWith("code for $email: ") }.substringAfterLast(' ')

    /** Signs [email] in through the app's own OTP feature, as the code screens do. */
    suspend fun signIn(email: String) {
        // Touching the backend makes sure it is running before the OTP feature sends its request.
        backend
        val otp = Injector.get<IOTPFeature>()
        val session = otp.sendEmail(email, "test-device").getOrThrow()
        // check throws if the backend rejects the code it printed itself.
        check(otp.checkCode(codeFor(email), session).getOrThrow())
    }
}

/** Signs [email] in (with a day of subscription if [subscribed]) and opens MainActivity on the main screen. */
fun ComposeTestRule.launchSignedIn(email: String, subscribed: Boolean = false): ActivityScenario<MainActivity> {
    // runBlocking is used because signIn suspends and this helper is called from plain test code.
    runBlocking { StandIns.signIn(email) }
    // The subscription end is set 86,400 seconds ahead; getValue throws if the backend holds no
    // account for this email.
    if (subscribed) StandIns.backend.accounts.getValue(email).subscriptionEnd = Instant.now().plusSeconds(86_400)
    Injector.get<SharedManager>().userEmail = email
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    // The "Let's go" text marks the main screen, and the wait allows up to the default 10 seconds.
    awaitText("Let's go")
    return scenario
}
