/*
 * Draws the messages from a caller-supplied SnackbarHostState in a dark snackbar with green text,
 * keeping the default snackbar shape and text style.
 */
package presentation.views

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Both colors are ARGB with an FF alpha, so they are fully opaque; the accent reaches the message
 * text through contentColor.
 */
private val RoutingToastAccent = Color(0xFF4CAF50)
private val RoutingToastSurface = Color(0xFF1A2220)

@Composable
fun SnackBarRoutingAutoEnabled(
    modifier: Modifier = Modifier,
    snackBarHostState: SnackbarHostState
) {
    SnackbarHost(hostState = snackBarHostState, modifier = modifier) { data ->
        Snackbar(
            containerColor = RoutingToastSurface,
            contentColor = RoutingToastAccent,
        ) {
            Text(text = data.visuals.message)
        }
    }
}
