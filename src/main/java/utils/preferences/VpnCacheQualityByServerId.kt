/*
 * Maps each server id to its last recorded endpoint quality; empty by default.
 */
package utils.preferences

import kotlinx.serialization.Serializable

@Serializable
data class VpnCacheQualityByServerId(
  val byServerId: Map<String, VpnCacheEndpointQuality> = emptyMap(),
)
