package presentation.modules.mainVPNButton.splitTunneling

/** Приложение с иконкой на главном экране. */
data class SplitTunnelLaunchableApp(
    val packageName: String,
    val label: String,
)
