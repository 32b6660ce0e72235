/*
 * Runs the OTP flow through the Injector-provided IOTPFeature against the backend started by
 * StandIns. A session comes from sendEmail, and the real code is read back from the backend's log.
 * checkCode must return false for a wrong code and leave the token empty. For the right code it
 * must return true and store a non-blank token.
 */
package features.otpFeature

import core.Injector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess
import testing.StandIns
import utils.preferences.SharedManager

@RunWith(RobolectricTestRunner::class)
class OtpFeatureTest {

    @get:Rule
    val process = AppProcess()

    @Test
    fun rightCodeStoresTheTokenAndAWrongOneDoesNot() = runBlocking {
        // Reading StandIns.backend starts it lazily, before the feature sends any request.
        StandIns.backend
        val otp = Injector.get<IOTPFeature>()
        val sharedManager = Injector.get<SharedManager>()
        val session = otp.sendEmail("otp@mail.test", "device-1").getOrThrow()
        val code = StandIns.codeFor("otp@mail.test")
        // The wrong code is chosen so that it never equals the real one, whatever the backend
        // issued.
        val wrong = if (code == "1111") "2222" else "1111"

        assertFalse(otp.checkCode(wrong, session).getOrThrow())
        // A rejected code must not write any token.
        assertEquals("", sharedManager.token)
        assertTrue(otp.checkCode(code, session).getOrThrow())
        assertTrue(sharedManager.token.isNotBlank())
    }
}
