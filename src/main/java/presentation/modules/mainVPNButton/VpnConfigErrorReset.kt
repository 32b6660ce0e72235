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
        // ERROR stays visible for 500 ms; the attempt and cancel checks are not repeated after the
        // delay.
        delay(500L)
        viewModel._vpnButtonState.value = VpnState.INACTIVE
    }
}
