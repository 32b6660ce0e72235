/*
 * Holds the split-tunnel list's inputs so the list body can be built later from a LazyListScope.
 * Each invoke passes every held value, in declaration order, to splitTunnelLazyListContent, with
 * the received scope last. The MutableState fields are passed as holders, not as read values, so
 * the content sees their values at the time it runs.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import utils.preferences.SharedManager

/**
 * searchFieldListIndex is a plain Int fixed at construction, so a different search-field position
 * needs a new instance.
 */
internal class SplitTunnelLazyListContentLambda(
    private val apps: List<SplitTunnelLaunchableApp>,
    private val pinnedApps: List<SplitTunnelLaunchableApp>,
    private val otherApps: List<SplitTunnelLaunchableApp>,
    private val sharedManager: SharedManager,
    private val vpnButtonState: VpnState,
    private val viewModel: IMainVPNButtonViewModel,
    private val selected: MutableState<Set<String>>,
    private val splitEnabled: MutableState<Boolean>,
    private val bypassMode: MutableState<Boolean>,
    private val searchFieldListIndex: Int,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val searchText: MutableState<String>,
) : (LazyListScope) -> Unit {
    /**
     * The function type (LazyListScope) -> Unit makes this override return Unit.
     */
    override fun invoke(listScope: LazyListScope) =
        splitTunnelLazyListContent(
            apps,
            pinnedApps,
            otherApps,
            sharedManager,
            vpnButtonState,
            viewModel,
            selected,
            splitEnabled,
            bypassMode,
            searchFieldListIndex,
            coroutineScope,
            listState,
            searchText,
            listScope,
        )
}
