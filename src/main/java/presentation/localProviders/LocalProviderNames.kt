/*
 * Aliases only; each name refers to the same provider object.
 */
package presentation.localProviders

/** The lower-case names under which screens read the providers. */
val localGraphicsProvider = LocalGraphicsProvider

val localPlatformProvider = LocalPlatformProvider
