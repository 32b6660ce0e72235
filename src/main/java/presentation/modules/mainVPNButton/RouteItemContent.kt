package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

/**
 * Renders row `index` from `items`, so `index` must be in range for `items`. The handlers get
 * `itemList` instead, which may be a different list.
 */
class RouteItemContent(
    private val items: List<RoutingDomain>,
    private val routingEnabled: Boolean,
    private val itemList: List<RoutingDomain>,
    private val onItemsChange: (List<RoutingDomain>) -> Unit,
    private val sharedManager: SharedManager,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // Keyed on the list, item, callback and manager so that after any of them changes, the
        // handler is rebuilt rather than acting on a stale list.
        val onToggle = remember(itemList, item, onItemsChange, sharedManager) {
            RouteDomainChange(
                list = itemList,
                onChange = onItemsChange,
                sharedManager = sharedManager,
                domain = item,
            )
        }
        val onRemove = remember(itemList, item, onItemsChange, sharedManager) {
            RouteDomainRemove(
                list = itemList,
                onChange = onItemsChange,
                sharedManager = sharedManager,
                domain = item,
            )
        }
        RouteItemCard(
            item = item,
            routingEnabled = routingEnabled,
            onChange = onToggle,
            onRemove = onRemove,
        )
    }
}
