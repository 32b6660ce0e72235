/*
 * Maps the JSON key msg to isSubscribed; subscription details default to null when absent.
 */
package features.userDataFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CheckSubscriptionResponse(
    @SerialName("msg")
    val isSubscribed : Boolean,
    val subscription : CheckSubscriptionSubscription? = null
)
