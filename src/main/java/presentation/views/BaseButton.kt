/*
 * Draws a rounded, 48 dp tall Material 3 button whose container and shadow colours come from
 * shared resources and switch to the log-out colour when isLogOut is set. Its width is either the
 * parent's full width with 32 dp side insets or a fixed 193 dp. The corner radius is read from the
 * graphics local provider. Taps go through DebouncedClickable before reaching onClick.
 */
package presentation.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource

import presentation.localProviders.localGraphicsProvider
import presentation.modifiers.DebouncedClickable
import presentation.modifiers.focusedBorder
import presentation.navigation.root.isTv
import presentation.theme.ButtonTextStyle

@Composable
fun BaseButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, isLogOut: Boolean = false, fullWidth: Boolean = true, focused: Boolean = false) {
    // The caller's modifier starts the chain; with fullWidth false the width is 193 dp whatever
    // the parent's size.
    val sizeModifier = if (fullWidth) modifier.fillMaxWidth() else modifier.width(193.dp)

    // Only the container colour is set for the disabled state; the disabled content colour keeps
    // the library default.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor =  if (isLogOut) colorResource(MR.colors.logOutIconColor) else colorResource(MR.colors.accentColor),
        contentColor = colorResource(MR.colors.navBarButtonTextColor),
        disabledContainerColor = colorResource(MR.colors.notActiveButtonColor)
    )
    val graphics = localGraphicsProvider.current
    val shape = RoundedCornerShape(graphics.cornerRadius)
    // Padding follows fillMaxWidth, so a 360 dp parent yields a 296 dp button, and the shadow
    // follows that inset shape; the shadow is dropped when disabled or on TV.
    Button(
        onClick = DebouncedClickable(onClick = onClick),
        modifier = sizeModifier
            .height(48.dp)
            .padding(
                horizontal = if (fullWidth) 32.dp else 0.dp,
                vertical = 0.dp
            )
            .shadow(
                elevation = if (enabled && !isTv()) 8.dp else 0.dp,
                spotColor = if (isLogOut) colorResource(MR.colors.logOutIconColor) else colorResource(MR.colors.accentColor)
            )
            .focusedBorder(focused),
        enabled = enabled,
        shape = shape,
        colors = buttonColors
    ) {
        Text(
            text = text,
            style = ButtonTextStyle()
        )
    }
}
