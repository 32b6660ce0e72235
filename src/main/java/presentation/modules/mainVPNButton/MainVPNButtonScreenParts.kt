/*
 * Supplies a reusable menu icon for the main VPN button screen, drawing the Material menu vector
 * at 24 dp tinted with the shared main text color.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource

/** Shared composable lambdas used by the main VPN button screen. */
object MainVPNButtonScreenParts {
    internal val menuIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Menu,
            contentDescription = "Menu",
            modifier = Modifier.size(24.dp),
            tint = colorResource(MR.colors.mainTextColor),
        )
    }
}
