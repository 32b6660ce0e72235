package presentation.modules.mainVPNButton

import utils.events.SharedEvents
import utils.events.VpnSocksPreflightFailed

internal suspend fun MainVPNButtonViewModel.handleSocksPreflightFailed(event: SharedEvents) {
    // Callers must pass a VpnSocksPreflightFailed; any other event throws ClassCastException.
    val socksPreflightFailed = event as VpnSocksPreflightFailed
    handleSocksPreflightFailedRefreshFromBackend(socksPreflightFailed.serverId)
}
