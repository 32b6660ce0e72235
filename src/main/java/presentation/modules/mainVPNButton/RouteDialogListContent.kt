/*
 * Packs every argument of routeDialogItems into an object that can be passed as LazyListScope
 * content. Calling it forwards the arguments unchanged, with the scope last.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyListScope
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

class RouteDialogListContent(
    val selectedType: RoutingEntryType,
    val primaryItems: List<RoutingDomain>,
    val secondaryItems: List<RoutingDomain>,
    val routingEnabled: Boolean,
    val onRoutingEnabledChange: (Boolean) -> Unit,
    val onTypeChange: (RoutingEntryType) -> Unit,
    val query: String,
    val onQueryChange: (String) -> Unit,
    val items: List<RoutingDomain>,
    val onItemsChange: (List<RoutingDomain>) -> Unit,
    val sharedManager: SharedManager
) : (LazyListScope) -> Any? {

    /**
     * The list is rebuilt from references fixed at construction, so a new instance is needed
     * whenever any captured value changes.
     */
    override fun invoke(scope: LazyListScope): Any? {
        // Whatever routeDialogItems returns is passed back as is, typed Any? to fit the function
        // interface.
        return routeDialogItems(
            selectedType, primaryItems, secondaryItems, routingEnabled, onRoutingEnabledChange,
            onTypeChange, query, onQueryChange, items, onItemsChange, sharedManager, scope
        )
    }
}
