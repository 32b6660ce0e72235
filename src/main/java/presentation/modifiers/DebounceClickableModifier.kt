/*
 * Wraps a click handler so taps arriving within a set interval of the last accepted tap are
 * ignored. Each modifier instance keeps its own last-accepted time, so separate elements never
 * debounce each other.
 */
package presentation.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.datetime.Clock

@Composable
fun Modifier.debounceClickable(
    debounceInterval: Long = 700L,
    onClick: () -> Unit
): Modifier {
    // Kept in state so the last accepted time persists across recompositions.
    var lastClickTime by remember { mutableStateOf(0L) }
    return this.clickable {
        val currentTimeMillis = Clock.System.now().toEpochMilliseconds()
        // Because lastClickTime starts at 0, the first tap always passes. With the default 700 ms,
        // if a tap is accepted at 1000 then a tap at 1500 is dropped (500 < 700) and a tap at 1700
        // is accepted.
        if (currentTimeMillis - lastClickTime >= debounceInterval) {
            lastClickTime = currentTimeMillis
            onClick()
        }
    }
}
