/*
 * Supplies the paywall's text blocks: the app title, the subscription title and subtitle, the
 * web-payment hint, the cancellation policy and the privacy and terms links. Spacing adapts to TV
 * through isTv and correctForTv. Texts come from string resources, except the app title and the
 * link separator. Only the two legal links handle taps themselves, each opening a fixed page
 * through openUrl. The web-payment text has no click handler of its own, so the screen wraps it in
 * a clickable.
 */
package presentation.modules.paywall

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.stringResource
import utils.openUrl
import presentation.modifiers.noRippleClickableDebounced
import presentation.navigation.root.isTv
import presentation.theme.BottomBarTextStyle
import presentation.theme.MainTitleTextStyle
import presentation.theme.MainVpnTextStyle
import presentation.theme.MainVpnTitleTextStyle
import presentation.theme.correctForTv

/**
 * Each member is a composable lambda with a LazyItemScope receiver, so it can be handed to a lazy
 * list as item content in whatever order the screen lists them.
 */
internal object PayWallScreenParts {
    /**
     * The title is a literal rather than a string resource, so it reads the same in every locale.
     */
    val appTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "SKYLINE GUARD",
            style = MainVpnTitleTextStyle()
        )
    }

    /**
     * The top gap is a fixed 10dp, while the bottom gap goes through correctForTv, so only the
     * space below the title is subject to the TV correction.
     */
    val subscriptionTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.subscriptionScreenTitle),
            modifier = Modifier.padding(top = 10.dp, bottom = correctForTv(8.dp)),
            style = MainTitleTextStyle()
        )
    }

    /**
     * TV uses a 10dp bottom gap instead of 15dp, set by hand rather than through correctForTv.
     */
    val subscriptionSubtitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.subscriptionScreenSubtitle),
            modifier = Modifier.padding(bottom = if (isTv()) 10.dp else 15.dp),
            style = MainVpnTextStyle(),
            textAlign = TextAlign.Center
        )
    }

    /**
     * The two padding calls add up: the text is inset by the TV-corrected 32dp on each side and
     * gets 16dp below.
     */
    val paymentOnWebSite: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.paymentOnWebSite),
            modifier = Modifier
                .padding(horizontal = correctForTv(32.dp))
                .padding(bottom = 16.dp),
            style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor),
            textAlign = TextAlign.Center
        )
    }

    /**
     * Has no padding of its own. In the screen's order, the gap above comes from
     * paymentOnWebSite's 16dp bottom padding and the gap below from legalLinks' 10dp top padding.
     */
    val cancellationPolicy: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.subscriptionScreenCancellationPolicy),
            style = MainVpnTextStyle(MR.colors.textFieldPlaceholderColor)
        )
    }

    /**
     * Places the privacy link, a 4dp gap, the separator, a 4dp gap and the terms link in one
     * vertically centred row, with 10dp above the row and 20dp below it.
     */
    val legalLinks: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The click handler sits on the label itself, so only the text opens the page; the
            // spacers and separator do not respond.
            Text(
                text = stringResource(MR.strings.privacyPolicy),
                modifier =
                    Modifier.noRippleClickableDebounced {
                            // The page address is a literal, so a tap always opens the same page
                            // whatever the locale; only the label text is localized.
                            openUrl("https://www.skylineguard.example/privacy")
                        },
                textDecoration =
                    androidx.compose.ui.text.style.TextDecoration.Underline,
                style = BottomBarTextStyle()
            )
            // The two spacers are both 4dp, so the separator sits midway between the links.
            Spacer(
                modifier = Modifier.width(4.dp)
            )
            // The separator is a literal and is not localized.
            Text(
                text = "|",
                style = BottomBarTextStyle()
            )
            Spacer(
                modifier = Modifier.width(4.dp)
            )
            // Built like the privacy link: underlined, in the same style, and clickable only on
            // its own text.
            Text(
                text = stringResource(MR.strings.termsOfUse),
                modifier =
                    Modifier.noRippleClickableDebounced {
                            openUrl("https://www.skylineguard.example/terms-of-service")
                        },
                textDecoration =
                    androidx.compose.ui.text.style.TextDecoration.Underline,
                style = BottomBarTextStyle()
            )
        }
    }
}
