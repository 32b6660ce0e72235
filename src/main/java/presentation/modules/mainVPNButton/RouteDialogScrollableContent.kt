/*
 * Captures the dialog's state and callbacks in a composable lambda with no arguments, which later
 * calls routeDialogScrollableSection with them in the same order.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager

/**
 * Each call builds a new lambda that holds the values passed in, so the section shows those values
 * until the lambda is rebuilt.
 */
fun routeDialogScrollableContent(
    modifier: Modifier,
    listState: LazyListState,
    sharedManager: SharedManager,
    routingEnabled: Boolean,
    onRoutingEnabledChange: (Boolean) -> Unit,
    selectedType: RoutingEntryType,
    onTypeChange: (RoutingEntryType) -> Unit,
    query: String,
    onQueryChange: (String) -> Unit,
    items: List<RoutingDomain>,
    onItemsChange: (List<RoutingDomain>) -> Unit,
): @Composable () -> Unit = {
    routeDialogScrollableSection(
        modifier, listState, sharedManager, routingEnabled, onRoutingEnabledChange, selectedType,
        onTypeChange, query, onQueryChange, items, onItemsChange
    )
}
