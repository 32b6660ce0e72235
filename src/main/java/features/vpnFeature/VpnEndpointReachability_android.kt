/*
 * Measures whether a TCP connect to host and port succeeds within the timeout, reporting elapsed
 * milliseconds on success.
 */
package features.vpnFeature

import java.net.InetSocketAddress
import java.net.Socket

suspend fun tcpEndpointProbe(host: String, port: Int, timeoutMs: Long): TcpProbeResult =
    try {
        val timeout = timeoutMs.coerceIn(1L, 60_000L).toInt()
        val t0 = System.nanoTime()
        Socket().use { s ->
            s.connect(InetSocketAddress(host, port), timeout)
            // Elapsed time is floored at 1 ms.
            val ms = ((System.nanoTime() - t0) / 1_000_000).coerceAtLeast(1L)
            TcpProbeResult(true, ms)
        }
    } catch (e: Throwable) {
        TcpProbeResult(false)
    }
