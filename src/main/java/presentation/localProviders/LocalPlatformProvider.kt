/*
 * Static composition local for the Platform, so reading it without a provider throws an
 * IllegalStateException.
 */
package presentation.localProviders

import androidx.compose.runtime.staticCompositionLocalOf
import core.Platform

val LocalPlatformProvider = staticCompositionLocalOf<Platform> {
  error("no default platform")
}
