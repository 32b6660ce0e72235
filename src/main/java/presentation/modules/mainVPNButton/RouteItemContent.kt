/*
 * Builds the item lambda for a lazy list of routing domains. Each row takes its domain from items
 * by index, builds toggle and remove handlers over itemList, and passes both to RouteItemCard.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

fun RouteItemContent(
    items: List<RoutingDomain>,
    routingEnabled: Boolean,
    itemList: List<RoutingDomain>,
    onItemsChange: (List<RoutingDomain>) -> Unit,
    sharedManager: SharedManager,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val onToggle = remember(itemList, item, onItemsChange, sharedManager) {
            RouteDomainEnableLambda(
                items = itemList,
                onItemsChange = onItemsChange,
                sharedManager = sharedManager,
                site = item,
            )
        }
        val onRemove = remember(itemList, item, onItemsChange, sharedManager) {
            RouteDomainRemoveLambda(
                items = itemList,
                onItemsChange = onItemsChange,
                sharedManager = sharedManager,
                site = item,
            )
        }
        RouteItemCard(
            item = item,
            routingEnabled = routingEnabled,
            onChange = onToggle,
            onRemove = onRemove,
        )
}
