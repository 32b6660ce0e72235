/*
 * Declares two suspending calls, checking a code for a session and sending an email, each
 * returning a Result.
 */
package features.otpFeature

interface IOTPFeature {
    suspend fun checkCode(code: String, session: String) : Result<Boolean>
    suspend fun sendEmail(email: String, uuid: String) : Result<String>
}
