/*
 * Renders the messages queued in a caller-owned SnackbarHostState as a white snackbar with rounded
 * corners and black, centered body-large text. Callers show messages through that state, and this
 * composable only draws whichever message is current.
 */
package presentation.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun SnackBarCustom(modifier: Modifier = Modifier, snackBarHostState: SnackbarHostState) {
    SnackbarHost(
        hostState = snackBarHostState,
        modifier = modifier,
    ){ data ->
        Snackbar(
            modifier = Modifier,
            shape = RoundedCornerShape(10.dp),
            containerColor = Color.White,
            contentColor = Color.Black,
        ) {
            // fillMaxWidth lets TextAlign.Center center the message across the whole snackbar
            // rather than only within the text's own width.
            Text(
                text = data.visuals.message,
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
        }
    }
}
