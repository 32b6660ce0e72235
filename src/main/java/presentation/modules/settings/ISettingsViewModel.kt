/*
 * Settings screen state as StateFlows, plus the tap handlers; the two Accept methods are wired to
 * dialog OK buttons.
 */
package presentation.modules.settings

import kotlinx.coroutines.flow.StateFlow

interface ISettingsViewModel {
    val backendHostsDebugUi: StateFlow<BackendHostsDebugUiState>
    val isLoading: StateFlow<Boolean>

    fun onRefreshHostsFromMailTapped()
    fun onRefreshBackendHostsTapped()
    fun onRateAppTapped()
    fun onShareAppTapped(shareText: String)
    fun onAccountDeletingTapped()
    fun onAcceptDeleteAccountFromDialog()
    fun onSignOutTapped()
    fun onAcceptSignOutFromDialog()
}
