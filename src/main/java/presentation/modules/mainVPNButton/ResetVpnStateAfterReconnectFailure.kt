/*
 * Shows ERROR for half a second, then INACTIVE, unless a newer start attempt replaced this failed
 * reconnect.
 */
package presentation.modules.mainVPNButton

import kotlinx.coroutines.delay

internal suspend fun MainVPNButtonViewModel.resetVpnStateAfterReconnectFailure(reconnectAttemptId: Long) {
    if (vpnStartAttemptId != reconnectAttemptId) return
    _vpnButtonState.value = VpnState.ERROR
    delay(500)
    _vpnButtonState.value = VpnState.INACTIVE
}
