/*
 * Decodes an email-send reply; session has no default, so decoding requires it.
 */
package features.otpFeature.responses

import kotlinx.serialization.Serializable

@Serializable
data class SendEmailResponse(
    val session: String
)
