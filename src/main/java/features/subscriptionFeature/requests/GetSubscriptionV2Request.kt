/*
 * Serializable request body with an optional platform and transaction id, each null when omitted.
 */
package features.subscriptionFeature.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetSubscriptionV2Request(
    val platform: String? = null,
    @SerialName("transaction_id")
    val transactionId: String? = null,
)
