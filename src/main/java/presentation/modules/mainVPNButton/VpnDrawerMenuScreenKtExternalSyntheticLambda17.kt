package presentation.modules.mainVPNButton

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/**
 * Holds menuButtonContent's arguments so it can run later as ColumnScope content. The order must
 * match that function's parameters.
 */
class VpnDrawerMenuScreenKtExternalSyntheticLambda17(
    val item: VpnDrawerMenuItem,
    val firstColor: Long,
    val secondColor: Long,
    val thirdColor: Long
) : (ColumnScope, Composer, Int) -> Any? {

    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int): Any? {
        return menuButtonContent(item, firstColor, secondColor, thirdColor, scope, composer, changed)
    }
}
