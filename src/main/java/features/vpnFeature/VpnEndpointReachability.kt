package features.vpnFeature

import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.Vnext
import core.managers.vpnManager.models.XrayModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Cap for a single TCP probe of the config endpoint. */
const val VPN_CONFIG_REACHABILITY_TIMEOUT_MS: Long = 4_000L

/** Delay before the second probe attempt. */
const val VPN_CONFIG_REACHABILITY_RETRY_BACKOFF_MS: Long = 350L

/** Connect latency threshold for endpoint probes, within [VPN_CONFIG_REACHABILITY_TIMEOUT_MS]. */
const val VPN_ENDPOINT_PROBE_LATENCY_WARN_MS: Long = 1_200L

/**
 * First proxy [Vnext] (address + port), excluding local-only outbounds (freedom, dns, blackhole).
 */
fun firstProxyVnextEndpoint(model: XrayModel): Pair<String, Int>? {
    val skip = setOf(ProtocolType.FREEDOM, ProtocolType.DNS, ProtocolType.BLACKHOLE)
    for (outbound in model.outbounds) {
        if (outbound.protocol in skip) continue
        // Only the first vnext of each outbound is checked; an outbound without one is skipped.
        val vnext = outbound.settings.vnext.firstOrNull() ?: continue
        val h = vnext.address?.trim().orEmpty()
        val p = vnext.port
        // A blank host, a null port or a port outside 1..65535 (such as 0) moves on to the next
        // outbound.
        if (h.isNotEmpty() && p != null && p in 1..65535) {
            return h to p
        }
    }
    return null
}

suspend fun probeVpnConfigEndpoint(model: XrayModel): TcpProbeResult {
    // With no usable endpoint, this returns a failed result without any network attempt.
    val target = firstProxyVnextEndpoint(model) ?: return TcpProbeResult(false)
    val (host, port) = target
    return withContext(Dispatchers.Default) {
        val first = tcpEndpointProbe(host, port, VPN_CONFIG_REACHABILITY_TIMEOUT_MS)
        if (first.success) {
            first
        } else {
            // The retry runs only after a failure, so the worst case is about 4,000 + 350 + 4,000
            // = 8,350 ms.
            delay(VPN_CONFIG_REACHABILITY_RETRY_BACKOFF_MS)
            tcpEndpointProbe(host, port, VPN_CONFIG_REACHABILITY_TIMEOUT_MS)
        }
    }
}

/**
 * Tries TCP reachability to the first proxy [Vnext] in the model, with one retry.
 * Configs without a proxy endpoint return false.
 */
suspend fun isVpnConfigEndpointReachable(model: XrayModel): Boolean = probeVpnConfigEndpoint(model).success
