/*
 * Bridges native callers to KotlinBus: each call launches a main-thread coroutine that publishes a
 * VpnSocksPreflightFailed event.
 */
package utils.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Native code → shared events. Not a [SharedEvents] type itself.
 */
object VpnTunnelFeedback {
    /**
     * SupervisorJob stops one failed publish from cancelling the shared scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun publishSocksPreflightFailedFromNative(serverId: String) {
        scope.launch { KotlinBus.publish(VpnSocksPreflightFailed(serverId)) }
    }
}
