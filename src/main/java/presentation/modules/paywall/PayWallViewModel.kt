package presentation.modules.paywall

/**
 * Private to this file, so only code here can read it.
 */
private const val ANIMATION_DELAY = 300L
