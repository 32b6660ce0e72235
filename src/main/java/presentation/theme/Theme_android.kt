/*
 * Android version of SystemAppearance: it lets the window draw behind transparent status and
 * navigation bars and sets bar icon contrast from the dark flag, reapplying whenever the flag
 * changes.
 */
package presentation.theme

import android.app.Activity
import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

@Composable
fun SystemAppearance(isDark: Boolean) {
    val view = LocalView.current
    val systemBarColor = Color.TRANSPARENT
    LaunchedEffect(isDark) {
        val window = (view.context as Activity).window

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = systemBarColor
        window.navigationBarColor = systemBarColor

        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // A dark theme turns light appearance off, leaving light icons over dark content.
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark
    }
}
