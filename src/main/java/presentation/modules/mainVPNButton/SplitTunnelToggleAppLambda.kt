/*
 * Handles a switch change for one app. It adds or removes the app's package name in the selected
 * set and stores the result in state. It then passes that set, with the current split and bypass
 * flags, to persistAndMaybeRecreate.
 */
package presentation.modules.mainVPNButton

import androidx.compose.runtime.MutableState
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import utils.preferences.SharedManager

internal class SplitTunnelToggleAppLambda(
    private val app: SplitTunnelLaunchableApp,
    private val selected: MutableState<Set<String>>,
    private val splitEnabled: MutableState<Boolean>,
    private val bypassMode: MutableState<Boolean>,
    private val sharedManager: SharedManager,
    private val vpnButtonState: VpnState,
    private val viewModel: IMainVPNButtonViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        val next =
            if (enabled) {
                // Set plus and minus build a new set. Adding a name already present, or removing
                // one that is absent, leaves the contents unchanged.
                selected.value + app.packageName
            } else {
                selected.value - app.packageName
            }
        selected.value = next
        // Passes next rather than rereading selected.value, so the set persisted is the one just
        // computed.
        persistAndMaybeRecreate(
            sharedManager,
            vpnButtonState,
            viewModel,
            splitEnabled.value,
            bypassMode.value,
            next,
        )
    }
}
