/*
 * Compose rows pair a small leading image with a text label. The IconText that takes an icon URL
 * is the shared building block. ServerView and ServerItem both pass it an image URL and a label,
 * then wrap it in their own rows: ServerView adds a pill border and a trailing chevron, and
 * ServerItem adds a focus border and an optional colored dot. The IconText that takes a painter
 * stands apart and draws only bundled resources. No state is kept, so each call lays out from its
 * arguments alone.
 */
package presentation.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import features.subscriptionFeature.responses.Server
import io.kamel.image.KamelImage
import io.kamel.image.asyncPainterResource
import io.ktor.http.Url
import com.app.resources.MR
import presentation.modifiers.focusedBorder
import presentation.theme.MainVpnTextStyle
import presentation.theme.correctForTv

/**
 * Parses the icon string as a Ktor Url and loads it asynchronously through Kamel. The empty
 * onFailure lambda means a failed load draws nothing in the icon slot, and the label keeps its
 * place.
 */
@Composable
fun IconText(icon: String, text: String, isBold: Boolean = false, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so anything it sets, such as a weight, applies outside
    // this 17 by 10 dp padding, which is passed through correctForTv.
    Row(
        modifier = modifier.padding(horizontal = 17.dp.correctForTv(), vertical = 10.dp.correctForTv()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // ContentScale.Fit keeps the aspect ratio inside the 24 by 18 dp box. For example, a
        // square image renders at 18 by 18 dp.
        KamelImage(
            resource = asyncPainterResource(data = Url(icon)),
            contentDescription = null,
            modifier = Modifier
                .width(24.dp)
                .height(18.dp),
            contentScale = ContentScale.Fit,
            onFailure = {}
        )
        Text(
            text,
            modifier = Modifier.padding(start = 12.dp),
            style = MainVpnTextStyle(isBold = isBold)
        )
    }
}

// The painter argument is not drawn; the rocket image is always shown.
@Composable
fun IconText(
    painter: Painter?,
    text: String,
    isBold: Boolean = false,
    showArrow: Boolean = false,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.padding(
            horizontal = 17.dp.correctForTv(),
            vertical = 10.dp.correctForTv()
        ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Image(
            painter = painterResource(imageResource = MR.images.rocket),
            contentDescription = null,
            modifier = Modifier
                .width(24.dp)
                .height(18.dp)
        )
        Text(
            text,
            modifier = Modifier.padding(start = 12.dp),
            style = MainVpnTextStyle(isBold = isBold)
        )
        // The chevron asset points down. Rotating it by -90 degrees turns it counterclockwise so
        // it points right, 8 dp after the label.
        if (showArrow) {
            Image(
                painter = painterResource(imageResource = MR.images.chevron_down),
                contentDescription = null,
                modifier = Modifier.padding(start = 8.dp).rotate(-90f)
            )
        }
    }
}


@Composable
fun ServerView(modifier: Modifier = Modifier, server: Server) {
    // With 50 dp corners, the border has fully rounded ends whenever the row is at most 100 dp
    // high.
    val roundedShape = RoundedCornerShape(50.dp)
    // SpaceBetween keeps the flag and country at the start and pushes the chevron to the far end
    // of the fixed 230 dp width.
    Row(
        modifier = modifier
            .border(
                width = 1.dp,
                color = colorResource(resource = MR.colors.borderColor),
                shape = roundedShape
            )
            .width(230.dp.correctForTv()),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconText(server.flagUrl, server.country)

        // The tint gives the chevron the same main text color as the country label.
        Image(
            painter = painterResource(imageResource = MR.images.chevron_down),
            contentDescription = null,
            modifier = Modifier.padding(end = 10.dp),
            colorFilter = ColorFilter.tint(colorResource(resource = MR.colors.mainTextColor)),
        )
    }
}

@Composable
fun ServerItem(
    modifier: Modifier = Modifier,
    imgUrl: String,
    title: String,
    visible: Boolean,
    focused: Boolean = false,
    dotColor: Color? = null,
    contentDescription: String? = null
) {
    // focusedBorder is driven only by the focused argument, so the caller must track focus and
    // pass it in.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(47.dp)
            .focusedBorder(focused = focused),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1f gives the label all the width left after the dot and the trailing slot, so
        // those stay pinned to the end.
        IconText(imgUrl, title, modifier = Modifier.weight(1f))
        // The dot is shown only when both a color and a description are given, so it never appears
        // without an accessibility label.
        if (dotColor != null && contentDescription != null) {
            // Padding comes before size, so the 8 dp gap lies outside the 12 dp circle. Clip comes
            // before background, so the fill is round.
            Box(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .semantics(mergeDescendants = true) {
                        this.contentDescription = contentDescription
                    }
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(dotColor)
            )
        }
        AnimatedVisibility(modifier = Modifier.padding(end = 10.dp), visible = visible) {
        }
    }
}
