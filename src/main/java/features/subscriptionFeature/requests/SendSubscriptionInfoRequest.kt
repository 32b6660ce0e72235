/*
 * Serializable payload sending subscription, transition and platform identifiers as plain strings.
 */
package features.subscriptionFeature.requests

import kotlinx.serialization.Serializable

@Serializable
data class SendSubscriptionInfoRequest(
    val subscriptionId: String,
    val transitionId: String,
    val platformType: String
)
