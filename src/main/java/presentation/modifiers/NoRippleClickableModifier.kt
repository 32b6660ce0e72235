/*
 * Gives taps the same debounce as the clickable modifier, but with no ripple, and also offers a
 * plain debounced callback for components that take their own onClick. Each call keeps a separate
 * last-accepted time, so debouncing is never shared between elements.
 */
package presentation.modifiers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.datetime.Clock

@Composable
fun Modifier.noRippleClickableDebounced(
    debounceInterval: Long = 700L,
    onClick: () -> Unit
): Modifier {
    // Kept in state so the last accepted time persists across recompositions.
    var lastClickTime by remember { mutableStateOf(0L) }
    // Remembered so the clickable gets the same source on every recomposition, and passing a null
    // indication means presses draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    return this.clickable(
        interactionSource = interactionSource,
        indication = null
    ) {
        val currentTimeMillis = Clock.System.now().toEpochMilliseconds()
        if (currentTimeMillis - lastClickTime >= debounceInterval) {
            lastClickTime = currentTimeMillis
            onClick()
        }
    }
}

/**
 * Returns a debounced function rather than a modifier, for APIs that only accept an onClick
 * lambda.
 */
@Composable
fun DebouncedClickable(
    debounceInterval: Long = 700L,
    onClick: () -> Unit
): () -> Unit {
    var lastClickTime by remember { mutableStateOf(0L) }

    // Remembering the function under debounceInterval and onClick keeps one stable instance until
    // either argument changes. lastClickTime is remembered separately, so the debounce window
    // survives when the function is rebuilt.
    return remember(debounceInterval, onClick) {
        {
            val currentTimeMillis = Clock.System.now().toEpochMilliseconds()
            if (currentTimeMillis - lastClickTime >= debounceInterval) {
                lastClickTime = currentTimeMillis
                onClick()
            }
        }
    }
}
