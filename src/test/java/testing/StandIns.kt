package testing

import core.Injector
import features.otpFeature.IOTPFeature
import java.io.File
import stubs.backend.BackendStandIn
import stubs.backend.MailStandIn

/** The stand-ins of stubs/backend, started once for the test JVM. */
object StandIns {
    val backend: BackendStandIn by lazy { BackendStandIn(File("stubs/backend")).also { it.start() } }
    val mail: MailStandIn by lazy { MailStandIn(backend.data).also { it.start() } }

    /** The code the backend printed for [email]'s latest sign-in. */
    fun codeFor(email: String): String =
        backend.log.last { it.startsWith("code for $email: ") }.substringAfterLast(' ')

    /** Signs [email] in through the app's own OTP feature, as the code screens do. */
    suspend fun signIn(email: String) {
        backend
        val otp = Injector.get<IOTPFeature>()
        val session = otp.sendEmail(email, "test-device").getOrThrow()
        check(otp.checkCode(codeFor(email), session).getOrThrow())
    }
}
