/*
 * Holds the routing dialog's fixed UI pieces as composable lambdas stored in vals, so each one is
 * created once and the same instance is handed to every place that uses it. All text comes from
 * shared string resources, while colours and sizes are fixed here apart from RouteAccentGreen.
 * Header and explanation items carry their own spacers, so the list's spacing changes with the
 * items it includes. The label lambdas take RowScope or no receiver to fit button and chip slots;
 * the rest are LazyItemScope items for the dialog's list.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.stringResource

/** Shared composable lambdas used by the routing dialog of the VPN drawer menu screen. */
object RouteDialogParts {
    /**
     * Reuses the close string as the content description, so screen readers announce this icon as
     * close.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = stringResource(MR.strings.routingDialogClose),
            tint = Color.White,
        )
    }

    /**
     * SemiBold close label. [dismissButtonLabel] uses the default weight.
     */
    internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogClose),
            color = RouteAccentGreen,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Same text and colour as closeButtonLabel but without SemiBold, so it looks less prominent.
     * It reuses the close string, so both buttons show the same word.
     */
    internal val dismissButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogClose),
            color = RouteAccentGreen,
        )
    }

    /**
     * The title and subtitle are stacked with only 4 dp between them, so they read as one header
     * block.
     */
    internal val dialogTitle: @Composable () -> Unit = {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The title is the largest and boldest text in the dialog header: 20 sp, bold and
            // white.
            Text(
                text = stringResource(MR.strings.routingDialogTitle),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // Without this spacer the subtitle would sit directly under the title.
            Spacer(modifier = Modifier.height(4.dp))
            // Light grey at 12 sp keeps the subtitle visually below the title.
            Text(
                text = stringResource(MR.strings.routingDialogSubtitle),
                color = Color.LightGray,
                fontSize = 12.sp,
            )
        }
    }

    /**
     * The 12 dp spacer is inside the item, so the gap goes away whenever this explanation is left
     * out of the list.
     */
    internal val howItWorksItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(MR.strings.routingDialogHowItWorks),
            color = Color(0xFF81D4FA),
            fontSize = 13.sp,
            lineHeight = 18.sp,
        )
    }

    /**
     * Header item for the add-rule section, with its 16 dp and 10 dp spacing built into the item.
     */
    internal val addRuleTitleItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = stringResource(MR.strings.routingDialogAddRuleTitle),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    /**
     * The domain and zone labels share size and weight so the two choices look equal.
     */
    internal val domainChipLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogDomain),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Only the string differs from domainChipLabel, so any style change has to be made in both.
     */
    internal val zoneChipLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogZone),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Accent green marks Add as the main action in its row.
     */
    internal val addButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogAdd),
            color = RouteAccentGreen,
            fontWeight = FontWeight.SemiBold,
        )
    }

    /**
     * Only 6 dp above keeps the zone examples close to the controls they explain.
     */
    internal val zoneExamplesItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = stringResource(MR.strings.routingDialogZoneExamples),
            color = Color(0xFFB0BEC5),
            fontSize = 12.sp,
            lineHeight = 16.sp,
        )
    }

    /**
     * The 18 dp spacer separates the rules list from the add-rule section above it.
     */
    internal val rulesListTitleItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(18.dp))
        Text(
            text = stringResource(MR.strings.routingDialogRulesListTitle),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(modifier = Modifier.height(8.dp))
    }

    /**
     * Spacer-only item that adds a 12 dp gap wherever it is placed in the list.
     */
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    /**
     * Shown as a lazy item when there are no rules. The 20 dp of vertical padding gives the empty
     * message room.
     */
    internal val noRulesItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(MR.strings.routingDialogNoRules),
            modifier = Modifier.padding(horizontal = 0.dp, vertical = 20.dp),
            color = Color.Gray,
            fontSize = 14.sp,
        )
    }

}
