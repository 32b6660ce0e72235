/*
 * Holds banner text in English and Russian, a link and a picture link read from key pic_link;
 * every field is required.
 */
package features.userDataFeature.responses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BannerResponse(
    val en: String,
    val ru: String,
    val link: String,
    @SerialName("pic_link")
    val picLink: String
)
