package presentation.modules.mainVPNButton

private const val VPN_MANAGER_CONNECT_TIMEOUT_MS = 40_000L
private const val VPN_MANAGER_RECREATE_TIMEOUT_MS = 45_000L
private const val VPN_RECREATE_STOP_WAIT_MS = 30_000L
private const val ANIMATION_DELAY = 500L
/**
 * Milliseconds per second, so 3 * SECONDS gives 3000 ms.
 */
private const val SECONDS: Long = 1_000L
private const val VPN_TURN_OFF_WAIT_MS = 25_000L
