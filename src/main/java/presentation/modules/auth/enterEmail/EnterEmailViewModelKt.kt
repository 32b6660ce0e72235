package presentation.modules.auth.enterEmail

/**
 * 500 ms, the same length as the error badge delay.
 */
private const val ANIMATION_DURATION = 500L
