/*
 * Passes the upstream VPN state flow through TurnOffVpnStateCollector; turnOffVpnAndWait takes its
 * first value as the sign that the VPN has stopped.
 */
package presentation.modules.mainVPNButton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TurnOffVpnStateFlow(
    private val upstream: Flow<VpnState>,
) : Flow<VpnState> {
    override suspend fun collect(collector: FlowCollector<VpnState>) {
        upstream.collect(TurnOffVpnStateCollector(collector))
    }
}
