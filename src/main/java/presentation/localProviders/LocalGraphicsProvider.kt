/*
 * Static composition local for AppGraphics with no default, so reading it without a provider
 * throws.
 */
package presentation.localProviders

import androidx.compose.runtime.staticCompositionLocalOf

val LocalGraphicsProvider = staticCompositionLocalOf<AppGraphics> {
  error("No default implementation")
}
