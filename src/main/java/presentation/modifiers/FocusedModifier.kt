/*
 * Draws a rounded border that marks the focused element, but only on TV. On other platforms it
 * returns the modifier untouched, so the same call can be used on every screen.
 */
package presentation.modifiers

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import presentation.navigation.root.isTv

@Composable
fun Modifier.focusedBorder(
    focused: Boolean,
    cornerRadius: Dp = 16.dp
): Modifier {
    // When isTv() is false, no border is added at all, not even a transparent one.
    if (!isTv()) return this
    val borderWidth = if (focused) 1.dp else 0.dp
    // The green colour resource is only looked up while the element is focused.
    val borderColor = if (focused) colorResource(MR.colors.greenColor) else Color.Transparent
    // The stroke is 1dp when focused and 0dp transparent otherwise.
    return this.border(
        width = borderWidth,
        color = borderColor,
        shape = RoundedCornerShape(cornerRadius)
    )
}
