package presentation.modules.mainVPNButton

import androidx.compose.runtime.MutableState
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import utils.preferences.SharedManager

internal class SplitTunnelToggleLambda(
    private val app: SplitTunnelLaunchableApp,
    private val selected: MutableState<Set<String>>,
    private val splitEnabled: MutableState<Boolean>,
    private val bypassMode: MutableState<Boolean>,
    private val sharedManager: SharedManager,
    private val vpnButtonState: VpnState,
    private val viewModel: IMainVPNButtonViewModel,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Set plus and minus return a new set, so assigning it always replaces the state
        // reference. Adding a name already present, or removing an absent one, leaves the contents
        // equal.
        val next =
            if (enabled) {
                selected.value + app.packageName
            } else {
                selected.value - app.packageName
            }
        selected.value = next
        // Persists the freshly built set instead of reading selected.value again.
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
