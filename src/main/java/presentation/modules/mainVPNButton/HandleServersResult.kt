/*
 * Applies a server-list fetch result. On success it records the fetch time, replaces the shared
 * list while keeping the previous selection, and restarts background config prefetching. On a null
 * result it keeps any cached servers and only logs.
 */
package presentation.modules.mainVPNButton

import androidx.lifecycle.viewModelScope
import features.subscriptionFeature.responses.Server
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import utils.platformDebugLog

internal fun MainVPNButtonViewModel.handleServersResult(result: List<Server>?) {
    if (result != null) {
        lastServersFetchAtMs = Clock.System.now().toEpochMilliseconds()

        val serverIds = result.map { it.id }
        // Captured before the list is overwritten, so the previous selection can be reapplied to
        // the new list.
        val currentSelectedId = sharedManager.servers.find { it.isSelected }?.id

        sharedManager.servers = result
        updateSelectedServer(currentSelectedId)

        // Cancelling first leaves only one prefetch job running per result.
        prefetchConfigsJob?.cancel()
        prefetchConfigsJob = viewModelScope.launch(Dispatchers.Default) {
            vpnFeature.prefetchConfigsForUncachedServerIds(serverIds)
        }
    } else {
        if (sharedManager.servers.isEmpty()) {
            platformDebugLog("[MainVPNButton] getServers: API failed, no cached servers available")
        } else {
            platformDebugLog("[MainVPNButton] getServers: API failed, using ${sharedManager.servers.size} cached servers")
        }
    }
}
