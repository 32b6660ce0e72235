/*
 * Provides reusable composable pieces for the settings screen as lambda values, so callers can
 * pass them straight into slot parameters. Both read their text or colour from moko-resources, so
 * they run only inside composition.
 */
package presentation.modules.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.stringResource

import presentation.theme.NavBarTitleTextStyle

object SettingsScreenParts {
    /**
     * Draws a back arrow tinted with the main text colour, with a localized content description
     * for accessibility services.
     */
    internal val backIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(MR.strings.settingsScreenBack),
            tint = colorResource(MR.colors.mainTextColor),
        )
    }

    /**
     * As a ColumnScope extension, this title can only be placed inside a Column.
     */
    internal val debugHostsSectionTitle: @Composable (ColumnScope.() -> Unit) = {
        Text(
            text = stringResource(MR.strings.settingsDebugHostsSectionTitle),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            style = NavBarTitleTextStyle(),
        )
    }
}
