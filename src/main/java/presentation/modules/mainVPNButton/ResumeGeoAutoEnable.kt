/*
 * Waits 300 ms, then gives geo auto-enable the current button state, discarding any exception it
 * throws.
 */
package presentation.modules.mainVPNButton

import kotlinx.coroutines.delay

internal suspend fun MainVPNButtonViewModel.resumeGeoAutoEnable() {
    delay(300)
    runCatching {
        routingGeoAutoEnable.onAppForegroundOrResume(_vpnButtonState.value)
    }
}
