/*
 * Loading comes before the list exists, and Loaded holds the servers plus cache status keyed by
 * id.
 */
package presentation.modules.servers

import features.subscriptionFeature.responses.Server

sealed class ServersState {

    data object Loading : ServersState()

    data class Loaded(
        val servers: List<Server>,
        val cacheUiByServerId: Map<String, ServerCacheUiState>,
    ) : ServersState()

}
