/*
 * Passes VpnState values to a downstream collector only when they are INACTIVE or ERROR, drops
 * every other state, and suspends while downstream handles each value.
 */
package presentation.navigation.root

import kotlinx.coroutines.flow.FlowCollector

import presentation.modules.mainVPNButton.VpnState

internal class VpnStateFilterCollector<T> constructor(private val downstream: FlowCollector<T>) : FlowCollector<VpnState> {
    override suspend fun emit(value: VpnState) {
        if (value == VpnState.INACTIVE || value == VpnState.ERROR) {
            downstream.emit(value = value as T)
        }
    }
}
