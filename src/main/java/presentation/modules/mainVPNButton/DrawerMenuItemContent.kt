/*
 * Wraps a drawer menu item and three colors into a column-scoped composable lambda that renders
 * menuButtonContent.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The arguments are captured, and nothing renders until the returned lambda is invoked inside a
 * ColumnScope.
 */
fun drawerMenuItemContent(
    item: VpnDrawerMenuItem,
    firstColor: Color,
    secondColor: Color,
    thirdColor: Color
): @Composable ColumnScope.() -> Unit = {
    menuButtonContent(item, firstColor, secondColor, thirdColor)
}
