/*
 * Builds the row renderer for the unpinned apps list. Each index picks an app, gets a remembered
 * SplitTunnelToggleAppLambda for it, and draws an unpinned SplitTunnelAppRow. The shared
 * selection, split and bypass states pass through to the toggle.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import utils.preferences.SharedManager

internal fun SplitTunnelOtherItemComposable(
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
                // Remembered per app, SharedManager, VPN state and view model. The three
                // MutableState holders are captured but are not keys, so the lambda keeps the
                // holders it was built with until one of the keys changes.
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
        // Unpinned rows still pass splitEnabled as true, not the stored flag.
        SplitTunnelAppRow(app, isPinned = false, splitEnabled = true, onToggle)
}
