/*
 * Each function returns the same-named property's value at call time; nothing is cached.
 */
package presentation.navigation.root

/** The platform flags RootScreen sets, in the call form the screens use. */
fun isMobile(): Boolean = isMobile

fun isTv(): Boolean = isTv

fun isIOS(): Boolean = isIOS

fun isAndroid(): Boolean = isAndroid
