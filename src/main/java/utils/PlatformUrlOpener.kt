package utils

/**
 * Platform-specific URL opener interface
 */
interface PlatformUrlOpener {
    /**
     * Returns nothing, so callers get no signal whether opening succeeded.
     */
    fun openUrl(url: String)
}
