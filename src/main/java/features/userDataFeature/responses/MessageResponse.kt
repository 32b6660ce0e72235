/*
 * Serializable response body that carries a single boolean flag named msg.
 */
package features.userDataFeature.responses

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponse(
    val msg: Boolean,
)
