/*
 * Holds one immutable snapshot of the backend host debug view: cached production and debug host
 * lists with their selected indices, the active base URL, the host list source, raw API and mail
 * host lists, a status line, a loading flag and the IMAP override flag. Every field is a val, so a
 * new state comes from copy() rather than from mutation.
 */
package presentation.modules.settings

import features.backendHosts.BackendHostListSource

/**
 * Snapshot of debug-only host lists.
 */
data class BackendHostsDebugUiState(
    val prodCached: List<String>,
    val debugCached: List<String>,
    val activeBaseUrl: String,
    val hostListSource: BackendHostListSource,
    val ktorHostInstalled: String,
    val prodIndex: Int,
    val debugIndex: Int,
    val lastUpdatedMs: Long,
    val lastApiProdRaw: List<String>,
    val lastApiDebugRaw: List<String>,
    val lastMailProdRaw: List<String>,
    val lastMailDebugRaw: List<String>,
    val statusLine: String,
    val isLoadingHosts: Boolean,
    val imapServerOverrideCached: Boolean
) {
    companion object {
        /**
         * Builds the starting state with empty lists and strings, zero indices and timestamp, an
         * UNKNOWN source and both flags false.
         */
        fun initial(): BackendHostsDebugUiState = BackendHostsDebugUiState(
            prodCached = emptyList(),
            debugCached = emptyList(),
            activeBaseUrl = "",
            hostListSource = BackendHostListSource.UNKNOWN,
            ktorHostInstalled = "",
            prodIndex = 0,
            debugIndex = 0,
            lastUpdatedMs = 0L,
            lastApiProdRaw = emptyList(),
            lastApiDebugRaw = emptyList(),
            lastMailProdRaw = emptyList(),
            lastMailDebugRaw = emptyList(),
            statusLine = "",
            isLoadingHosts = false,
            imapServerOverrideCached = false
        )
    }
}
