/*
 * Serializable body pairing a code with the session string it is checked against.
 */
package features.otpFeature.requests

import kotlinx.serialization.Serializable

@Serializable
data class CheckCodeRequest(
    val code: String,
    val session: String
)
