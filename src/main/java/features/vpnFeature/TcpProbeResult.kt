/*
 * Result of a TCP probe, where latencyMs is optional and defaults to null.
 */
package features.vpnFeature

data class TcpProbeResult(
    val success: Boolean,
    val latencyMs: Long? = null,
)
