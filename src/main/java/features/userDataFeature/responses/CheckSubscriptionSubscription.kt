/*
 * Holds a subscription's end_dt value as raw text, null when the key is absent.
 */
package features.userDataFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckSubscriptionSubscription(
    @SerialName("end_dt")
    val endDt : String? = null
)
