/*
 * Holds the fixed composable lambdas that the split-tunnelling dialog and its helpers plug into
 * Material slots: titles, button labels, section headers, mode chip labels, the allow-list
 * warning, the empty-search item and an example card. Each one is a val of an object, so it is
 * created once and the same lambda is passed on every recomposition. The lambdas read only string
 * resources and constant styling, never dialog state, so text that depends on state is built by
 * the callers. Receiver types match the slot each one fills: RowScope for button content,
 * LazyItemScope for list items, ColumnScope for card content.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.stringResource

/** Shared composable lambdas used by the split tunneling dialog. */
object SplitTunnelingDialogParts {
    /**
     * This close label keeps the default font weight; [closeButtonLabel] is SemiBold.
     */
    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogClose),
            color = SplitAccentGreen,
        )
    }

    /**
     * Fills the title slot of SplitTunnelingDialog's AlertDialog, which takes a composable with no
     * receiver.
     */
    internal val dialogTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelDialogTitle),
            color = Color.White,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Hint text in the same light gray and 14 sp as body text, with no receiver, so it fits any
     * plain slot.
     */
    internal val desktopHint: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelDesktopHint),
            color = Color.LightGray,
            fontSize = 14.sp,
        )
    }

    /**
     * The RowScope receiver is what TextButton's content slot expects, so this can be passed
     * straight as content.
     */
    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogClose),
            color = SplitAccentGreen,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * The spacers are part of this lazy item, so the header's 16 dp above and 10 dp below scroll
     * and hide with it.
     */
    internal val modeSectionTitleItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(MR.strings.splitTunnelModeSectionTitle),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    /**
     * This label and the VPN-only label share size, weight and a two-line limit. Keep them matched
     * so neither mode option grows taller than the other.
     */
    internal val bypassModeLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelModeBypass),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
        )
    }

    /**
     * Styled the same as bypassModeLabel. In the dialog both chips take weight 1f, so they split
     * the row width equally and wrap to at most two lines.
     */
    internal val vpnOnlyModeLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelModeVpnOnly),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
        )
    }

    /**
     * The 10 dp spacer sits inside the item, so the gap appears only when the warning is shown.
     */
    internal val allowListWarningItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = stringResource(MR.strings.splitTunnelAllowListWarning),
            color = Color(0xFFFFB74D),
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
    }

    /**
     * Gray so the search placeholder reads apart from typed text.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelSearchApps),
            color = Color.Gray,
        )
    }

    /**
     * Lazy item for an app search with no matches. The 24 dp of vertical padding gives the empty
     * state room, and no horizontal padding keeps it aligned with the rows.
     */
    internal val noAppsMatchItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.splitTunnelNoAppsMatch),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 24.dp),
            color = Color.Gray,
            fontSize = 14.sp,
        )
    }

    /**
     * Wraps the example card so it fits a slot that takes a composable with no receiver.
     */
    internal val shortcutsExampleCard: @Composable () -> Unit = {
        IosShortcutsAutomationExampleCard()
    }

    /**
     * The 12 dp of padding keeps the example text off the card edges.
     */
    internal val shortcutsExampleCardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(all = 12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The title is slightly dimmed (alpha 0.9) so the two example lines below stand out.
            Text(
                text = stringResource(MR.strings.splitTunnelIosShortcutsExampleTitle),
                color = Color.White.copy(alpha = 0.9f),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The 10 dp gap under the title is larger than the 8 dp between the lines, so the
            // lines read as one pair.
            Spacer(modifier = Modifier.height(10.dp))
            // Monospace with a 20 sp line height keeps the example text aligned as it wraps.
            Text(
                text = stringResource(MR.strings.splitTunnelIosShortcutsExampleLine1),
                color = Color(0xFFE0E0E0),
                fontSize = 14.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 20.sp,
            )
            // The 8 dp gap between the two lines stays smaller than the 10 dp under the title.
            Spacer(modifier = Modifier.height(8.dp))
            // Same colour, size, font and line height as the first line, so the two wrap and align
            // alike.
            Text(
                text = stringResource(MR.strings.splitTunnelIosShortcutsExampleLine2),
                color = Color(0xFFE0E0E0),
                fontSize = 14.sp,
                fontFamily = FontFamily.Monospace,
                lineHeight = 20.sp,
            )
        }
    }

}
