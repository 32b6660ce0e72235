/*
 * Wraps a VpnState flow so collectors receive only its INACTIVE and ERROR states; each collect
 * subscribes upstream through a new VpnStateFilterCollector.
 */
package presentation.navigation.root

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import presentation.modules.mainVPNButton.VpnState

internal class VpnStateFilterFlow constructor(private val upstream: Flow<VpnState>) : Flow<VpnState> {
    override suspend fun collect(collector: FlowCollector<VpnState>) {
        upstream.collect(collector = VpnStateFilterCollector(downstream = collector))
    }
}
