/*
 * Flashes ERROR for half a second, then INACTIVE, unless a newer start attempt or a desired OFF
 * state has superseded this failure.
 */
package presentation.modules.mainVPNButton

import kotlinx.coroutines.delay

internal suspend fun MainVPNButtonViewModel.refreshAfterSocksPreflightFailure(attemptId: Long) {
    if (vpnStartAttemptId != attemptId) return
    if (desiredVpnState == DesiredVpnState.OFF) return
    _vpnButtonState.value = VpnState.ERROR
    delay(500)
    _vpnButtonState.value = VpnState.INACTIVE
}
