package presentation.modules.mainVPNButton.splitTunneling

/**
 * Последний успешный снимок списка — чтобы при следующем открытии экрана не показывать спиннер.
 */
internal object AppListCache {
    @Volatile
    var snapshot: List<SplitTunnelLaunchableApp>? = null
}
