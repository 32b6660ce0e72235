package presentation.modules.mainVPNButton

import kotlinx.coroutines.delay

internal class VpnConfigErrorReset(
    private val viewModel: MainVPNButtonViewModel,
    private val attemptId: Long,
) {
    suspend operator fun invoke() {
        // клик ушёл другой попыткой — этот сброс уже неактуален
        if (viewModel.vpnStartAttemptId != attemptId) return

        // клик отмены победил
        if (viewModel.desiredVpnState == DesiredVpnState.OFF) return

        // Показываем ERROR, затем возвращаем кнопку в INACTIVE.
        viewModel._vpnButtonState.value = VpnState.ERROR
        // ERROR stays visible for 500 ms; a new attempt made meanwhile keeps its own state.
        delay(500L)
        if (viewModel.vpnStartAttemptId != attemptId) return
        viewModel._vpnButtonState.value = VpnState.INACTIVE
    }
}
