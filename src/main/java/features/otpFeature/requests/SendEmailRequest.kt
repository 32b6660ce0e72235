/*
 * Serializable body with a required email and nullable platform, version, device, language and
 * uuid fields.
 */
package features.otpFeature.requests

import kotlinx.serialization.Serializable

@Serializable
data class SendEmailRequest(
    val email: String,
    val platform : String?,
    val appVersion : String?,
    val deviceModel : String?,
    val osVersion : String?,
    val lang : String?,
    val uuid : String?
)
