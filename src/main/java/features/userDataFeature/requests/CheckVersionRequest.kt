/*
 * Shapes the version-check JSON body with os and version fields.
 */
package features.userDataFeature.requests

import kotlinx.serialization.Serializable

@Serializable
data class CheckVersionRequest(
    val os: String,
    val version: String
)
