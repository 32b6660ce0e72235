/*
 * On TV platforms only, requests the soft keyboard whenever isFocused turns true: implicitly at
 * first, then forced if the view is still not the active input target.
 */
package presentation.views

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView
import core.isTvPlatform
import kotlinx.coroutines.delay
import presentation.localProviders.LocalPlatformProvider

@Composable
fun TvImeEffect(isFocused: Boolean) {
    val platform = LocalPlatformProvider.current
    if (!platform.isTvPlatform()) return

    val view = LocalView.current
    // Keyed on isFocused, so losing focus cancels a pending request and regaining focus starts it
    // again.
    LaunchedEffect(isFocused) {
        if (!isFocused) return@LaunchedEffect

        // Wait briefly before requesting the keyboard.
        delay(150)

        // Prefers the focused descendant and falls back to the root view when nothing inside it
        // holds focus.
        val targetView = view.findFocus() ?: view
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            ?: return@LaunchedEffect
        imm.showSoftInput(targetView, InputMethodManager.SHOW_IMPLICIT)

        // Retry with a forced request if the view is still not the active IME target.
        delay(250)
        if (!imm.isActive(targetView)) {
            imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED)
        }
    }
}
