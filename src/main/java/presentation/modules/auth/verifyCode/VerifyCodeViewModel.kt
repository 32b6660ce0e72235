package presentation.modules.auth.verifyCode

private val LIMIT = 60

private const val ANIMATION_DURATION = 300L
private const val TIMER_DELAY = 1000L

/**
 * Public, unlike the constants above, which are visible only in this file.
 */
const val CODE_LENGTH = 4
