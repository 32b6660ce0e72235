/*
 * Turns a PlatformType into a TV check and into the platform name sent to the subscription API.
 * Each Platform overload uses its platformType.
 */
package core

fun PlatformType.isTvPlatform(): Boolean {
    return this == PlatformType.TV
}

fun Platform.isTvPlatform(): Boolean {
    return this.platformType.isTvPlatform()
}

fun PlatformType.subscriptionApiPlatformName(): String {
    // This when is exhaustive over the sealed class, so a new PlatformType subtype will not
    // compile until it is mapped here.
    return when (this) {
        PlatformType.TV -> "Android TV"
        PlatformType.Android -> "Android"
        PlatformType.IOS -> "iOS"
        PlatformType.Desktop -> "Desktop"
    }
}

fun Platform.subscriptionApiPlatformName(): String {
    return this.platformType.subscriptionApiPlatformName()
}
