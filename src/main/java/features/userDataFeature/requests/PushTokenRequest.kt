/*
 * Shapes the push-token JSON body as a single token field.
 */
package features.userDataFeature.requests

import kotlinx.serialization.Serializable

@Serializable
data class PushTokenRequest(
    val token: String
)
