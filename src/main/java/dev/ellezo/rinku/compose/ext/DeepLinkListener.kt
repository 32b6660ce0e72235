/*
 * Composable that hands deep links from Rinku's state flow to a listener callback.
 */
package dev.ellezo.rinku.compose.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import dev.ellezo.rinku.DeepLink
import dev.ellezo.rinku.Rinku

@Composable
fun DeepLinkListener(listener: (DeepLink) -> Unit) {
    val deepLink by Rinku.deepLinkFlow.collectAsState()

    // Restarts whenever the collected value changes; the link passed on comes from
    // consumeDeepLink, and a null result skips the listener.
    LaunchedEffect(deepLink) {
        Rinku.consumeDeepLink()?.let(listener::invoke)
    }
}
