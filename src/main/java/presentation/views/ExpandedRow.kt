/*
 * Draws a full-width card whose header shows a title, a short divider and an arrow, and which
 * shows or hides a description beneath it when clicked. One remembered boolean drives both the
 * arrow's animated rotation and the animated vertical reveal of the description, so the two change
 * together. Colours come from shared resources, and the corner radius comes from the graphics
 * provider read from the composition local.
 */
package presentation.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import presentation.localProviders.localGraphicsProvider
import presentation.modifiers.focusedBorder
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.ButtonTextStyle
import presentation.theme.CardTextStyle

/**
 * Weight of the title in the header row. As the only weighted child, it gets the width left after
 * the spacer and the divider-and-arrow group are measured, so a long title wraps instead of
 * pushing the arrow out.
 */
private const val TEXT_WEIGHT = 8f

/**
 * The focused flag only adds the border through focusedBorder. The expanded state lives inside
 * this composable, so callers can neither read nor set it.
 */
@Composable
fun ExpandedRow(
    mainText: String,
    descriptionText: String,
    modifier: Modifier = Modifier,
    focused: Boolean = false,
) {
    // Starts collapsed. Because it uses remember and not rememberSaveable, the state resets to
    // collapsed whenever the row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // Moves the arrow from 0 to 180 degrees on opening and back to 0 on closing. A second click
    // during the animation sends it toward the new target from its current angle.
    val arrowRotation by animateFloatAsState(if (expanded) 180f else 0f)
    val buttonBackground = colorResource(MR.colors.navBarButtonContainerColor)
    val graphicsProvider = localGraphicsProvider.current
    // Padding comes before background in the chain, so the 32 dp horizontal inset stays outside
    // the coloured rounded shape. The click and focus border then apply to that inner area.
    Box(
        modifier = modifier
            .focusable()
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .background(
                color = buttonBackground,
                shape = RoundedCornerShape(graphicsProvider.cornerRadius)
            )
            .noRippleClickableDebounced { expanded = !expanded }
            .focusedBorder(focused),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    modifier = Modifier
                        .weight(TEXT_WEIGHT),
                    text = mainText,
                    style = ButtonTextStyle(
                        color = colorResource(MR.colors.mainTextColor),
                        textAlign = TextAlign.Left
                    )
                )
                Spacer(modifier = Modifier.width(16.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A thin vertical line, 1 by 12 dp, separating the title from the arrow.
                    Box(
                        modifier = Modifier
                            .width(1.dp)
                            .height(12.dp)
                            .background(colorResource(MR.colors.buttonNotActiveInnerLineColor))
                    )
                    Spacer(Modifier.width(16.dp))
                    // The rotation modifier turns the drawn image around its centre; the width
                    // fixes the arrow at 18 dp.
                    Image(
                        painter = painterResource(MR.images.expandArrow),
                        contentDescription = "expand arrow",
                        modifier = Modifier.rotate(degrees = arrowRotation).width(18.dp)
                    )
                }
            }

            // Only the description animates. The header is laid out in both states, and the
            // default tween is used for both expanding and shrinking.
            AnimatedVisibility(
                visible = expanded,
                enter = expandVertically(animationSpec = tween()),
                exit = shrinkVertically(animationSpec = tween())
            ) {
                Spacer(Modifier.height(24.dp))
                // The 24 dp top padding separates the description from the header when it is
                // shown.
                Text(
                    modifier = Modifier.padding(top = 24.dp),
                    text = descriptionText,
                    style = CardTextStyle(
                        color = colorResource(MR.colors.textFieldPlaceholderColor),
                    )
                )
            }
        }
    }
}
