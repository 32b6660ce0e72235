/*
 * Wraps an activity's Compose content so that URIs from the launch intent and from later new
 * intents all reach Rinku.handleDeepLink before the content renders.
 */
package dev.ellezo.rinku.compose.ext

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.core.util.Consumer
import dev.ellezo.rinku.Rinku

@Composable
fun ComponentActivity.Rinku(content: @Composable () -> Unit) {

    // Read during composition; a launch intent with no data string sends nothing.
    val initialUri = intent.dataString
    if (initialUri != null) {
        Rinku.handleDeepLink(initialUri)
    }

    // Keyed on Unit, so the listener is added once and removed when this leaves composition.
    DisposableEffect(Unit) {
        val listener = Consumer<Intent> { intent ->
            intent?.dataString?.let(Rinku::handleDeepLink)
        }
        addOnNewIntentListener(listener)
        onDispose { removeOnNewIntentListener(listener) }
    }

    content()
}
