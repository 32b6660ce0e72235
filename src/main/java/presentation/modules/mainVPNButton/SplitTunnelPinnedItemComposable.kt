/*
 * Builds the row renderer for the pinned apps list. It takes the app at each index and gives it a
 * remembered toggle handler that shares the selection, split and bypass states. It then draws the
 * app as a pinned SplitTunnelAppRow.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import utils.preferences.SharedManager

internal fun SplitTunnelPinnedItemComposable(
    items: List<SplitTunnelLaunchableApp>,
    sharedManager: SharedManager,
    vpnButtonState: VpnState,
    viewModel: IMainVPNButtonViewModel,
    selected: MutableState<Set<String>>,
    splitEnabled: MutableState<Boolean>,
    bypassMode: MutableState<Boolean>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
        val app = items[index]
        val onToggle =
            remember(app, sharedManager, vpnButtonState, viewModel) {
                // Rebuilt only when the app, SharedManager, VPN state or view model changes. The
                // MutableState holders are captured when the handler is built and are not part of
                // the remember keys.
                SplitTunnelToggleAppLambda(
                    app,
                    selected,
                    splitEnabled,
                    bypassMode,
                    sharedManager,
                    vpnButtonState,
                    viewModel,
                )
            }
        // Rows here are always drawn pinned with split enabled, whatever splitEnabled holds.
        SplitTunnelAppRow(app, isPinned = true, splitEnabled = true, onToggle)
}
