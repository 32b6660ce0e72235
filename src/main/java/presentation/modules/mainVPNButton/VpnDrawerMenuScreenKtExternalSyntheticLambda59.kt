package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

class VpnDrawerMenuScreenKtExternalSyntheticLambda59(
    val modifier: Modifier,
    val listState: LazyListState,
    val sharedManager: SharedManager,
    val routingEnabled: Boolean,
    val onRoutingEnabledChange: (Boolean) -> Unit,
    val selectedType: RoutingEntryType,
    val onTypeChange: (RoutingEntryType) -> Unit,
    val query: String,
    val onQueryChange: (String) -> Unit,
    val items: List<RoutingDomain>,
    val onItemsChange: (List<RoutingDomain>) -> Unit,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * The captured changed and defaults bits are passed on with this call's force value, so
     * routeDialogScrollableSection gets the same arguments it was first given.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        return routeDialogScrollableSection(
            modifier, listState, sharedManager, routingEnabled, onRoutingEnabledChange, selectedType,
            onTypeChange, query, onQueryChange, items, onItemsChange, changed, defaults, composer, force
        )
    }
}
