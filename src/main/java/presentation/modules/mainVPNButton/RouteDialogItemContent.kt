/*
 * Builds the per-index row lambda for the rules list. It picks the rule shown at that index,
 * builds remembered toggle and remove handlers bound to that rule and the full list, and renders a
 * RouteItemCard with the routing-enabled flag.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

/**
 * The row content of the second rules section: one [RouteItemCard] per displayed rule.
 */
fun RouteDialogItemContent(
    displayedItems: List<RoutingDomain>,
    routingEnabled: Boolean,
    items: List<RoutingDomain>,
    onItemsChange: (List<RoutingDomain>) -> Unit,
    sharedManager: SharedManager
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    // index selects from displayedItems, but both callbacks edit items, matching by domain
    // and type rather than by position.
    val domain = displayedItems[index]
    // The callback is rebuilt only when items, domain, onItemsChange or sharedManager
    // change, so RouteItemCard keeps the same instance across recompositions.
    val onToggleChange = remember(items, domain, onItemsChange, sharedManager) {
        // Toggling sends the new list through onItemsChange and also stores it in
        // sharedManager.routingDomains.
        RouteDomainEnableLambda(items, onItemsChange, sharedManager, domain)
    }
    val onRemove = remember(items, domain, onItemsChange, sharedManager) {
        // Removal saves the filtered list, so the rule leaves storage as well as the screen.
        RouteDomainRemoveLambda(items, onItemsChange, sharedManager, domain)
    }
    RouteItemCard(domain, routingEnabled, onToggleChange, onRemove)
}
