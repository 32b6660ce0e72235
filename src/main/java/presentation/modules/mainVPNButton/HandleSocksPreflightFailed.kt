/*
 * Hands only the failed event's server id to the backend-refresh handler.
 */
package presentation.modules.mainVPNButton

import utils.events.VpnSocksPreflightFailed

internal suspend fun MainVPNButtonViewModel.handleSocksPreflightFailed(event: VpnSocksPreflightFailed) {
    handleSocksPreflightFailedRefreshFromBackend(event.serverId)
}
