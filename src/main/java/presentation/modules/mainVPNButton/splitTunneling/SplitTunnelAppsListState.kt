/*
 * Two states for the app list: Loading carries nothing, and Ready carries the loaded apps.
 */
package presentation.modules.mainVPNButton.splitTunneling

/**
 * Состояние списка приложений для сплит-туннелинга.
 */
sealed class SplitTunnelAppsListState {
    data object Loading : SplitTunnelAppsListState()
    data class Ready(val apps: List<SplitTunnelLaunchableApp>) : SplitTunnelAppsListState()
}
