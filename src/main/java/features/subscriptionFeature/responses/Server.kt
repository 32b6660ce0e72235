/*
 * Decodes one server entry from JSON keys ID, flagURL and countryName, while mutable isSelected
 * defaults to false when absent.
 */
package features.subscriptionFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Server(
    @SerialName("ID")
    val id: String,
    @SerialName("flagURL")
    val flagUrl: String,
    @SerialName("countryName")
    val country: String,
    var isSelected: Boolean = false
)
