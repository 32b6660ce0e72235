/*
 * Holds deserialized usage figures and computes, once at construction, whether the limit is
 * reached, the remaining fraction and the remaining amount.
 */
package features.subscriptionFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.math.round

@Serializable
data class ClientStats (
    val used:Double,
    val total:Double,
    @SerialName("nextLimitDate")
    val nextDate:String?
) {
    val filledFreeLimit:Boolean = used >= total
    /**
     * Remaining fraction clamped at zero, e.g. used 30, total 100 gives 0.7.
     */
    val usedPercent:Double = maxOf(1 - (used/total), 0.0)
    // Remaining amount, rounded to two decimal places
    val left:Double = round(maxOf(total - used, 0.0)*100) / 100
}
