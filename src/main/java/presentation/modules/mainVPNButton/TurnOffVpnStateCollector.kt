/*
 * Wraps a collector and passes on only INACTIVE and ERROR, dropping every other state. A
 * downstream first() therefore resumes only once a stop has settled.
 */
package presentation.modules.mainVPNButton

import kotlinx.coroutines.flow.FlowCollector

class TurnOffVpnStateCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // терминальные состояния: проверка отключения завершена
        if (value == VpnState.INACTIVE || value == VpnState.ERROR) {
            collector.emit(value)
        }
    }
}
