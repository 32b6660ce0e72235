/*
 * Immutable data class of default layout sizes in dp, annotated @Stable for Compose.
 */
package presentation.localProviders

import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Stable
data class AppGraphics(
  val cornerRadius: Dp = 16.dp,
  val offsetForCenterContent: Dp = (-40).dp,
  val bottomButtonOffsetAboveTabBar: Dp = 105.dp
)
