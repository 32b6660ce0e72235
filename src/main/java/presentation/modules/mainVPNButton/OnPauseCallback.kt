/*
 * On pause, while the button is ACTIVE, copies the view model's connection start time into
 * preferences. startConnectionTimer can then resume from it after recreation. The write is skipped
 * when no start time is set or the stored value already matches.
 */
package presentation.modules.mainVPNButton

import com.arkivanov.essenty.lifecycle.Lifecycle
import io.github.aakira.napier.Napier

class OnPauseCallback(
    private val isOneTime: Boolean,
    private val lifecycle: Lifecycle,
    private val viewModel: MainVPNButtonViewModel,
) : Lifecycle.Callbacks {
    override fun onPause() {
        if (isOneTime) lifecycle.unsubscribe(this)
        // Persist the click start time while the VPN is active, if it was not saved yet.
        if (viewModel._vpnButtonState.value == VpnState.ACTIVE &&
            viewModel.clickStartTime > 0L &&
            viewModel.sharedManager.vpnConnectionStartTime != viewModel.clickStartTime
        ) {
            viewModel.sharedManager.vpnConnectionStartTime = viewModel.clickStartTime
            Napier.d("doOnPause: Saving timer start time: ${viewModel.clickStartTime}", tag = "MainVPNButtonViewModel")
        }
    }
}
