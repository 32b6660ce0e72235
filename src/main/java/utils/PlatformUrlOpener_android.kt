package utils

/**
 * Android-specific factory method
 */
fun getPlatformUrlOpener(): PlatformUrlOpener {
    // Returns a new instance on each call; the opener holds no state.
    return AndroidUrlOpener()
}
