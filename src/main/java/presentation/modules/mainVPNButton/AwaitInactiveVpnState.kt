package presentation.modules.mainVPNButton

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

// Suspends until the VPN button state becomes INACTIVE and returns that state.
internal class AwaitInactiveVpnState(
    private val viewModel: MainVPNButtonViewModel,
) {
    /**
     * first() stops collecting at the first INACTIVE and suspends for as long as none arrives.
     */
    suspend operator fun invoke(): VpnState =
        viewModel.vpnFeature.vpnButtonState
            .filter { it == VpnState.INACTIVE }
            .first()
}
