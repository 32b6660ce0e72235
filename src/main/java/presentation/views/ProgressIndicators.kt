/*
 * Provides three small status visuals sharing the app's colour resources: a round-capped spinner
 * for loading, and tinted failure and success icons that take only a modifier from the caller.
 */
package presentation.views

import androidx.compose.foundation.Image
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource

@Composable
fun LoadingIndicator(
    strokeWidth: Dp = 3.dp,
    modifier: Modifier = Modifier
) {
    // The spinner takes no progress value, so it spins indefinitely; only its stroke width and
    // modifier can be changed.
    CircularProgressIndicator(
        modifier = modifier,
        color = colorResource(MR.colors.accentColor),
        strokeWidth = strokeWidth,
        strokeCap = StrokeCap.Round
    )
}

@Composable
fun ErrorIndicator(modifier: Modifier = Modifier) {
    // The image is tinted with the log-out icon colour, so its drawn colour follows that resource
    // rather than the image's own colours.
    Image(
        painter = painterResource(MR.images.failure),
        contentDescription = "failure",
        modifier = modifier,
        colorFilter = ColorFilter.tint(colorResource(MR.colors.logOutIconColor)),
    )
}

@Composable
fun SuccessIndicator(modifier: Modifier = Modifier) {
    // Tinted with the same accent colour as the loading spinner.
    Image(
        painter = painterResource(MR.images.success),
        contentDescription = "success",
        modifier = modifier,
        colorFilter = ColorFilter.tint(colorResource(MR.colors.accentColor)),
    )
}
