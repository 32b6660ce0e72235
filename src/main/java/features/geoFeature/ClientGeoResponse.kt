/*
 * Holds the geo response body and picks one country code from its two fields.
 */
package features.geoFeature

import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientGeoResponse(
    val country: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
) {
    fun resolvedAlpha2OrNull(): String? {
        // Country wins over country_code: " de " becomes "DE", but "Germany" yields null without
        // falling back.
        val raw = country?.takeIf { it.isNotBlank() }
            ?: countryCode?.takeIf { it.isNotBlank() }
        return raw?.trim()?.takeIf { it.length == 2 }?.uppercase(Locale.ROOT)
    }
}
