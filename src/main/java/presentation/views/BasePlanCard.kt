/*
 * Draws one selectable subscription plan card with a custom radio indicator, the plan's localized
 * name and its cost. One Compose transition keyed on `selected` drives all five animated colors,
 * so background, text, radio ring, inner disc and border spring to their new targets together when
 * the selection flips. The caller owns both `selected` and `focused`: the card only displays them
 * and handles no clicks. Being focusable lets directional focus land on it.
 */
package presentation.views

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.stringResource
import features.Plan
import presentation.localProviders.localGraphicsProvider
import presentation.modifiers.focusedBorder
import presentation.theme.correctForTv
import presentation.theme.SubscriptionTextStyle

@Composable
fun BasePlanCard(
    type: Plan,
    selected: Boolean,
    focused: Boolean = false,
    modifier: Modifier = Modifier
) {
    // Each animateColor lambda below receives the transition's target state as `it`, so true
    // yields the selected color and false the unselected one.
    val transition = updateTransition(selected, label = "ColorTransition")

    val backgroundColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "BackgroundColor"
    ) { if (it) colorResource(MR.colors.navBarButtonTextColor) else colorResource(MR.colors.backgroundColor) }

    val textColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "BackgroundColor"
    ) { if (it) colorResource(MR.colors.textColor) else colorResource(MR.colors.mainTextColor) }

    val radioColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "RadioColor"
    ) {
        // Unselected, the ring is the placeholder color at 30% alpha; selected, it turns green.
        if (it) colorResource(MR.colors.greenColor) else colorResource(MR.colors.textFieldPlaceholderColor).copy(
            alpha = 0.3f
        )
    }
    // The inner 16dp disc sits on the 20dp ring, leaving a 2dp ring edge on each side. It is white
    // when selected and the card background when not, so an unselected radio reads as a faint
    // outline.
    val selectedCircleColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "SelectedCircleColor"
    ) { if (it) Color.White else colorResource(MR.colors.backgroundColor) }
    val borderColor by transition.animateColor(
        transitionSpec = { spring() },
        label = "BorderColor"
    ) {
        // Selected cards drop the outline: the color fades to transparent while the thickness
        // below switches at once from 1dp to 0dp.
        if (it) Color.Transparent else colorResource(MR.colors.textFieldPlaceholderColor).copy(alpha = 0.3f)
    }
    val borderThickness = if (selected) 0.dp else 1.dp

    // Background and border share the same rounded shape from localGraphicsProvider, so the fill
    // and the outline line up at the corners.
    Box(
        modifier = modifier
            .focusedBorder(focused)
            .focusable()
            .background(backgroundColor, RoundedCornerShape(localGraphicsProvider.current.cornerRadius))
            .border(
                borderThickness,
                borderColor,
                RoundedCornerShape(localGraphicsProvider.current.cornerRadius)
            )
            .fillMaxWidth()

    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(correctForTv(20.dp)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The radio is three nested circles: a 20dp ring in radioColor, a 16dp disc in
            // selectedCircleColor, and an 8dp center dot.
            Box(
                modifier = Modifier
                    .size(correctForTv(20.dp))
                    .background(radioColor, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(correctForTv(16.dp))
                        .background(selectedCircleColor, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // Crossfade fades the center dot in and out on its own, apart from the color
                    // springs. When unselected, nothing is drawn and the disc shows plain.
                    Crossfade(targetState = selected) { isSelected ->
                        if (isSelected) {
                            // The dot reuses radioColor, so it turns green in step with the ring.
                            // Unlike the other sizes, its 8dp size does not pass through
                            // correctForTv.
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(radioColor, CircleShape),
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.width(correctForTv(14.dp)))
            // SpaceBetween pushes the plan name to the start and the cost group to the far end of
            // the remaining width.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Because this when is used as an expression, it must cover every Plan case.
                // Adding a new plan type therefore needs a string branch here before the code
                // compiles.
                val text = when (type) {
                    is Plan.Annual -> {
                        stringResource(MR.strings.subscriptionScreenAnnualPlan)
                    }

                    is Plan.Monthly1 -> {
                        stringResource(MR.strings.subscriptionScreenMonthly1Plan)
                    }

                    is Plan.Monthly3 -> {
                        stringResource(MR.strings.subscriptionScreenMonthly3Plan)
                    }

                    is Plan.Monthly6 -> {
                        stringResource(MR.strings.subscriptionScreenMonthly6Plan)
                    }
                }
                Text(
                    text = text,
                    style = SubscriptionTextStyle(color = textColor)
                )
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The cost is shown exactly as the plan supplies it, with no formatting here,
                    // in bold and end-aligned, using the same animated text color as the name.
                    Text(
                        text = type.cost,
                        style = SubscriptionTextStyle(
                            textAlign = TextAlign.End,
                            color = textColor,
                            bold = true
                        )
                    )
                }
            }
        }
    }

}
