/*
 * Draws a tappable settings row with a flag icon and the language option label on the left, and a
 * thin divider and a fixed language name on the right. It reads its colors, image and strings from
 * the shared resource bundle and its corner radius from the graphics composition local. Taps go to
 * the caller's callback through a debounced click modifier that shows no ripple.
 */
package presentation.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import presentation.localProviders.localGraphicsProvider
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.ButtonTextStyle

/**
 * The caller's modifier comes first in the chain, so anything it adds wraps outside this row's own
 * width, padding, height, background and click handling.
 */
@Composable
fun LanguageRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = colorResource(MR.colors.navBarButtonContainerColor)
    // The corner radius comes from whichever graphics provider encloses this row, so it follows
    // that provider's value.
    val graphics = localGraphicsProvider.current
    // Padding is applied before height, background and click, so the 32dp side insets fall outside
    // both the rounded background and the tappable area.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 0.dp)
            .height(48.dp)
            .background(backgroundColor, RoundedCornerShape(graphics.cornerRadius))
            .noRippleClickableDebounced(
                onClick = onClick,
            ),
    ) {
        // SpaceBetween pushes the two inner groups to opposite ends, each kept 16dp from the
        // rounded edge.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The image resource is fixed here, and its content description is a literal
                // string rather than a localized resource.
                Image(
                    painter = painterResource(MR.images.russia),
                    contentDescription = "russian flag",
                    modifier = Modifier.size(24.dp),
                )
                Spacer(modifier = Modifier.width(16.dp))
                Text(
                    text = stringResource(MR.strings.settingsScreenLanguageOption),
                    style =
                        ButtonTextStyle(colorResource(MR.colors.mainTextColor)),
                )
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 1dp by 12dp filled box serves as a vertical divider, centered by the enclosing
                // row's alignment.
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(12.dp)
                        .background(
                            colorResource(MR.colors.buttonNotActiveInnerLineColor),
                        ),
                )
                Spacer(modifier = Modifier.width(16.dp))
                // The value uses the placeholder text color, while the label uses the main text
                // color.
                Text(
                    text = stringResource(MR.strings.settingsScreenLanguageRussian),
                    style =
                        ButtonTextStyle(colorResource(MR.colors.textFieldPlaceholderColor)),
                )
            }
        }
    }
}
