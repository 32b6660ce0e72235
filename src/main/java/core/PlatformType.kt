package core

/**
 * Sealed, so a when over these types needs no else branch.
 */
sealed class PlatformType {

    /**
     * Represents the Android platform.
     */
    data object Android : PlatformType()

    /**
     * Represents the iOS platform.
     */
    data object IOS : PlatformType()

    /**
     * Represents the Desktop platform.
     */
    data object Desktop : PlatformType()

    /**
     * Represents the Android TV platform.
     */
    data object TV : PlatformType()
}
