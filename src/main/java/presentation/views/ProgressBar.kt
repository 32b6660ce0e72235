/*
 * Draws two progress widgets for this view layer: a row of three dots that animates toward
 * whichever dot index is selected, and a fixed-size horizontal track whose inner fill grows with a
 * fractional progress value.
 */
package presentation.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import presentation.theme.correctForTv

@Composable
fun ProgressBar(selected: Int) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Exactly three dots are drawn, indexed 0 to 2; a selected value outside that range leaves
        // every dot in its unselected colour and size.
        repeat(3) { index ->
            val color: Color by animateColorAsState(
                targetValue = if (selected == index) {
                    colorResource(MR.colors.accentColor)
                } else {
                    colorResource(MR.colors.navBarButtonTextColor)
                }
            )
            // The selected dot animates to 12.dp and the others to 8.dp, each size passed through
            // correctForTv before animating, so switching selection animates both the old and new
            // dot.
            val dotSize by animateDpAsState(correctForTv(if (selected == index) 12.dp else 8.dp))
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(color)
                    .size(dotSize)
            )
            // Gaps go only after indices 0 and 1, giving two 6.dp spacers between the dots and
            // none trailing the last.
            if (index < 2) {
                Spacer(Modifier.width(6.dp))
            }
        }
    }
}

@Composable
fun HorizontalProgressBar(
    modifier: Modifier,
    progress: Double
) {
    // At exactly zero progress a flat single-colour pair is used instead of the two-colour
    // gradient, paired with the full-width fill below so an empty state shows as a whole coloured
    // bar.
    val brush = if (progress == 0.0) {
        listOf(
            Color(0xFFEE8E8E),
            Color(0xFFEE8E8E)
        )
    } else {
        listOf(
            Color(0xFF8EE8EE),
            Color(0xFF0DC276)
        )
    }
    // The outer box is the grey track, fixed at 230.dp by 6.dp regardless of the caller's modifier
    // size, with the fill aligned to its start.
    Box(
        modifier = modifier
            .width(230.dp)
            .requiredHeight(6.dp)
            .background(
                color = Color(0xFFDDDDDD),
                shape = RoundedCornerShape(10.dp)
            ), contentAlignment = Alignment.TopStart
    ) {
        // The fill width is the progress fraction of the track, so 0.5 gives 115.dp; zero is
        // treated as 1f so the flat zero-state colour covers the whole track.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(if (progress == 0.0) 1f else progress.toFloat())
                .background(
                    brush = Brush.horizontalGradient(brush),
                    shape = RoundedCornerShape(10.dp)
                )
        )
    }
}
