/*
 * Decodes a code-check reply; access_token fills token, absent fields stay null.
 */
package features.otpFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckCodeResponse(
    @SerialName("access_token") val token: String? = null,
    val msg: String? = null)
