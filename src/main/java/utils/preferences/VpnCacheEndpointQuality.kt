package utils.preferences

import kotlinx.serialization.Serializable

/**
 * Последнее известное "качество" endpoint'а.
 */
@Serializable
data class VpnCacheEndpointQuality(
  val reachable: Boolean,
  val latencyMs: Long? = null,
  val measuredAtEpochMs: Long = 0L,
)
