/*
 * Draws a full-width sign-out row with the localized sign-out label at the start and a logout icon
 * at the end, on a rounded container. Clicks go through a debounced, ripple-free click modifier.
 * Focus is not tracked here: the caller passes isFocused, and it only decides the border.
 */
package presentation.views

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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

import presentation.localProviders.LocalGraphicsProvider
import presentation.modifiers.focusedBorder
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.ButtonTextStyle

/**
 * The caller owns both focus state and click handling; the default isFocused of false means no
 * focused border unless the caller sets it.
 */
@Composable
fun LogOutRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isFocused: Boolean = false
) {
    // Modifier order matters: padding comes before background, so the 32dp side margins stay
    // transparent. Clickable and focusedBorder come after padding, so they cover only the
    // 48dp-high inner rounded area. The corner radius comes from LocalGraphicsProvider, so this
    // row matches other rounded elements under the same provider.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp)
            .height(48.dp)
            .background(
                color = colorResource(MR.colors.navBarButtonContainerColor),
                shape = RoundedCornerShape(LocalGraphicsProvider.current.cornerRadius),
            )
            .noRippleClickableDebounced(onClick = onClick)
            .focusedBorder(isFocused),
        contentAlignment = Alignment.TopStart,
    ) {
        // The Row fills the whole Box, so the Box's TopStart alignment has no visible effect.
        // SpaceBetween pins the label to the start and the icon to the end, with 16dp inset on
        // both sides.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(MR.strings.settingsScreenSignOutOption),
                style = ButtonTextStyle(color = colorResource(MR.colors.mainTextColor)),
            )
            Image(
                painter = painterResource(MR.images.logout),
                contentDescription = "logout",
                modifier = Modifier.size(23.dp),
            )
        }
    }
}
