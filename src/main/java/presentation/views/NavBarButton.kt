/*
 * Draws a fixed-size square icon button for the navigation bar. It wraps a Material3 Button with
 * the shared corner radius, nav-bar colors, a debounced click handler and a ripple-free
 * interaction source. The supplied painter is drawn small and centered, tinted with the main text
 * color.
 */
package presentation.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource

import presentation.localProviders.LocalGraphicsProvider
import presentation.modifiers.DebouncedClickable
import presentation.modifiers.NoRippleInteractionSource
import presentation.theme.correctForTv

@Composable
fun NavBarButton(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(LocalGraphicsProvider.current.cornerRadius)

    // The icon is tinted explicitly below because Image does not pick up contentColor from these
    // colors.
    val colors = ButtonDefaults.buttonColors(
        containerColor = colorResource(MR.colors.navBarButtonContainerColor),
        contentColor = colorResource(MR.colors.mainTextColor),
    )
    // Content padding is zeroed so the button's default horizontal padding does not crowd the 13dp
    // icon inside the 44dp box. With no padding, Button's own centering places the icon in the
    // middle. The 44dp size is passed through correctForTv before being applied.
    Button(
        onClick = DebouncedClickable(onClick = onClick),
        shape = shape,
        colors = colors,
        modifier = modifier.size(correctForTv(44.dp)),
        contentPadding = PaddingValues(0.dp),
        interactionSource = NoRippleInteractionSource(),
    ) {
        Image(
            painter = painter,
            contentDescription = "NavBarButton",
            modifier = Modifier.size(13.dp),
            colorFilter = ColorFilter.tint(color = colorResource(MR.colors.mainTextColor)),
        )
    }
}
