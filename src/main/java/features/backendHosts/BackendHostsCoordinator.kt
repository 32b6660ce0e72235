package features.backendHosts

import java.io.IOException
import java.util.concurrent.CancellationException
import core.Injector
import core.isDebug
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import utils.Lock
import utils.events.HostManager
import utils.events.KotlinBus
import utils.events.ShowToast
import utils.platformDebugLog
import utils.preferences.SharedManager

/**
 * True when [throwable] represents an IO / connect / DNS / socket-timeout style failure.
 * Cancellation is never treated as transport failure.
 *
 * Scans [Throwable.cause] chains so wrapped IO failures still classify correctly.
 */
fun isTransportLayerFailure(throwable: Throwable): Boolean {
    var cur: Throwable? = throwable
    while (cur != null) {
        // Checked before IOException at each level, so a cancellation wrapping an IO failure is
        // not a transport failure.
        if (cur is CancellationException) return false
        if (cur is IOException) return true
        // Name checks catch non-java.io exception types; a null simpleName becomes empty and
        // matches nothing.
        val name = cur::class.simpleName.orEmpty()
        if (name.contains("IOException", ignoreCase = true) ||
            name.contains("SocketTimeout", ignoreCase = true) ||
            name.contains("ConnectException", ignoreCase = true) ||
            name.contains("UnknownHost", ignoreCase = true)
        ) {
            return true
        }
        cur = cur.cause
    }
    return false
}

/**
 * Keeps the active backend host chain, installs its current host into HostManager, fails over
 * along the chain on transport errors, and refreshes the list from the API or signed IMAP mail.
 */
class BackendHostsCoordinator(
    private val sharedManager: SharedManager,
    private val hostManager: HostManager,
    private val repository: BackendHostsRepository,
    private val imapFetch: ImapHostFetchPort
) {
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Lock()

    /**
     * Starts at zero, so the first transport failure is always handled.
     */
    private var lastTransportHandlingWallMs = 0L

    fun applyPersistedConfigurationAtStartup() {
        reinstallForCurrentBuild("persisted_startup")
        // Marks the list as embedded only when no source was ever recorded and no list was ever
        // applied.
        if (
            sharedManager.backendHostListSource == BackendHostListSource.UNKNOWN &&
            sharedManager.backendHostsLastUpdatedMs <= 0L
        ) {
            sharedManager.backendHostListSource = BackendHostListSource.EMBEDDED
        }
        val emptyActive = sharedManager.activeBackendHostChainResolved().isEmpty()
        val stale = isCacheStale()
        if (emptyActive || stale) {
            platformDebugLog(
                "[BackendHosts] scheduling background hosts refresh | emptyActive=$emptyActive stale=$stale"
            )
            scheduleBackgroundRefreshFromApiIfJwtPresent()
        }
    }

    private fun isCacheStale(): Boolean {
        val last = sharedManager.backendHostsLastUpdatedMs
        // A list that was never applied counts as stale.
        if (last <= 0L) return true
        val now = Clock.System.now().toEpochMilliseconds()
        return (now - last) > CACHE_TTL_MS
    }

    fun scheduleBackgroundRefreshFromApiIfJwtPresent() {
        // The API fetch needs a token, so without one nothing is scheduled.
        if (sharedManager.token.isBlank()) return
        ioScope.launch {
            // Failures are only logged, and the SupervisorJob keeps one failed launch from
            // cancelling later ones.
            runCatching { refreshFromApiInternal() }
                .onFailure { e -> Napier.w(e, TAG) { "background v2 hosts refresh failed" } }
        }
    }

    suspend fun refreshFromApiForManualAction(): Result<BackendHostsResponse> =
        runCatching {
            val response = repository.fetch().getOrThrow()
            applyHostsPayload(response, resetHostIndex = true, source = BackendHostListSource.API)
            response
        }

    suspend fun refreshFromMailForManualAction(): Result<BackendHostsResponse> {
        return imapFetch.fetchLatestSignedHostList().mapCatching { response ->
            applyHostsPayload(response, resetHostIndex = true, source = BackendHostListSource.IMAP)
            response
        }
    }

    private suspend fun refreshFromApiInternal() {
        val response = repository.fetch().getOrThrow()
        applyHostsPayload(response, resetHostIndex = true, source = BackendHostListSource.API)
    }

    private fun applyHostsPayload(
        response: BackendHostsResponse,
        resetHostIndex: Boolean,
        source: BackendHostListSource
    ) {
        // A null imap block leaves the cached IMAP settings as they are.
        applyImapFromApi(response.imap)
        val prod = dedupePreserveOrder(response.prod.mapNotNull { normalizeToBaseUrl(it) })
        val debug = dedupePreserveOrder(response.debug.mapNotNull { normalizeToBaseUrl(it) })
        val activeChain = if (isDebug()) debug else prod
        val nowMs = Clock.System.now().toEpochMilliseconds()
        lock.synchronized {
            sharedManager.clearInactiveBackendHostChainForCurrentBuild()
            // An empty chain keeps the previous hosts, yet the source and timestamp below are
            // still updated, so the cache stops counting as stale.
            if (activeChain.isNotEmpty()) {
                sharedManager.setActiveBackendHostChain(activeChain, resetHostIndex)
            }
            sharedManager.backendHostListSource = source
            sharedManager.backendHostsLastUpdatedMs = nowMs
        }
        reinstallForCurrentBuild("hosts_payload_applied")
    }

    private fun applyImapFromApi(imap: BackendImapSettings?) {
        imap ?: return
        lock.synchronized {
            if (!imap.enabled) {
                sharedManager.clearCachedImapSettingsFromServer()
                return@synchronized
            }
            val host = imap.imapHost?.trim().orEmpty()
            val username = imap.username?.trim().orEmpty()
            val password = imap.password?.trim().orEmpty()
            // Any blank field clears the cache instead of storing partial credentials.
            if (host.isEmpty() || username.isEmpty() || password.isEmpty()) {
                sharedManager.clearCachedImapSettingsFromServer()
                return@synchronized
            }
            sharedManager.setCachedImapSettingsFromServer(imap)
        }
    }

    fun reinstallForCurrentBuild(reason: String = "reinstall"): Boolean {
        // This literal must match the reason passed when the automatic IMAP fetch fails.
        if (reason == "imap_failed_embedded") {
            sharedManager.backendHostListSource = BackendHostListSource.EMBEDDED
        }
        val effective = sharedManager.currentActiveBackendBaseUrl()
        val ktorHost = baseUrlToKtorHost(effective)
        // Returns false without touching HostManager, so the previously installed host stays in
        // use.
        if (ktorHost == null) {
            if (isDebug()) {
                platformDebugLog("[BackendHosts] $reason | skip: invalid activeBaseUrl=$effective")
            }
            return false
        }
        hostManager.installHost(ktorHost)
        logBackendHostsSnapshot(
            reason = reason,
            activeBase = effective,
            ktorHost = ktorHost
        )
        return true
    }

    private fun logBackendHostsSnapshot(reason: String, activeBase: String, ktorHost: String) {
        if (!isDebug()) return
        val prodChain = sharedManager.getBackendProdChain()
        val debugChain = sharedManager.getBackendDebugChain()
        val prodIndex = sharedManager.backendProdHostIndex
        val debugIndex = sharedManager.backendDebugHostIndex
        val prodLast = prodChain.lastIndex
        val debugLast = debugChain.lastIndex
        platformDebugLog(
            "[BackendHosts] $reason | activeBase=$activeBase | ktorHost=$ktorHost | " +
                "prodIndex=$prodIndex/$prodLast | debugIndex=$debugIndex/$debugLast | " +
                "prodCached[${prodChain.size}]=${prodChain.joinToString(";")} | " +
                "debugCached[${debugChain.size}]=${debugChain.joinToString(";")} | " +
                "imapOverride=${sharedManager.hasServerImapOverride()} | " +
                "cacheUpdatedMs=${sharedManager.backendHostsLastUpdatedMs} | " +
                "hostListSource=${sharedManager.backendHostListSource.wireValue}"
        )
    }

    fun onTransportFailure() {
        val now = Clock.System.now().toEpochMilliseconds()
        val shouldProcess = lock.synchronized {
            // Failures within 2000 ms of the last handled one are dropped. For example, if one is
            // handled at 10000, one at 11500 is ignored and one at 12000 is handled.
            val withinDebounce = (now - lastTransportHandlingWallMs) < TRANSPORT_DEBOUNCE_MS
            if (withinDebounce) {
                return@synchronized false
            }
            lastTransportHandlingWallMs = now
            true
        }
        if (!shouldProcess) {
            return
        }

        ioScope.launch {
            runCatching { handleTransportFailureSequential() }
                .onFailure { e -> Napier.w(e, TAG) { "transport failure handling failed" } }
        }
    }

    private suspend fun handleTransportFailureSequential() {
        val chain = sharedManager.activeBackendHostChainResolved()
        if (chain.isEmpty()) {
            tryApiThenImapAuto()
            return
        }
        // The stored index may lie past the end if the chain has since shrunk.
        val clamped = sharedManager.getActiveBackendHostIndex().coerceIn(0, chain.lastIndex)
        // Move to the next host in the chain; once the chain is exhausted, escalate to API then IMAP.
        if (clamped < chain.lastIndex) {
            val nextIdx = clamped + 1
            val newBase = lock.synchronized {
                sharedManager.setActiveBackendHostIndex(nextIdx)
                chain[nextIdx]
            }
            if (reinstallForCurrentBuild("transport_failover_next") && isDebug()) {
                KotlinBus.publish(
                    ShowToast(
                        "Switched to backup server: ${newBase.removePrefix("https://")}"
                    )
                )
            }
            return
        }
        tryApiThenImapAuto()
    }

    private suspend fun tryApiThenImapAuto() {
        if (sharedManager.token.isNotBlank()) {
            // On API success the IMAP fallback is skipped; if there is no token or the fetch
            // fails, it goes on to IMAP.
            if (runCatching { refreshFromApiInternal() }.isSuccess) return
        }
        tryImapAuto()
    }

    private suspend fun tryImapAuto() {
        val nowMs = Clock.System.now().toEpochMilliseconds()
        val shouldRun = lock.synchronized {
            val lastAuto = sharedManager.lastAutomaticImapAtMs
            // The timestamp is written before the fetch, so a failed attempt also starts the
            // two-hour cooldown.
            if (nowMs - lastAuto < AUTO_IMAP_COOLDOWN_MS) {
                return@synchronized false
            }
            sharedManager.lastAutomaticImapAtMs = nowMs
            true
        }
        if (!shouldRun) {
            return
        }
        platformDebugLog("[BackendHosts] Trying IMAP fallback for host list")
        imapFetch.fetchLatestSignedHostList()
            .onSuccess { response ->
                applyHostsPayload(response, resetHostIndex = true, source = BackendHostListSource.IMAP)
                if (isDebug()) {
                    KotlinBus.publish(ShowToast("Restored connection via email fallback"))
                }
            }
            .onFailure { e ->
                Napier.w(e, TAG) { "auto IMAP host list failed, falling back to embedded" }
                // Sets the source to embedded and reinstalls whatever base URL is currently
                // resolved.
                reinstallForCurrentBuild("imap_failed_embedded")
            }
    }

    companion object {
        private const val TAG = "BackendHosts"
        /**
         * 2 h = 7,200,000 ms.
         */
        private const val AUTO_IMAP_COOLDOWN_MS = 2 * 60 * 60 * 1000L
        /**
         * 24 h = 86,400,000 ms.
         */
        private const val CACHE_TTL_MS = 24 * 60 * 60 * 1000L

        /** Minimum wall-clock gap between burst transport-failure handling (avoids double failover). */
        private const val TRANSPORT_DEBOUNCE_MS = 2000L

        /**
         * If the coordinator cannot be resolved yet, the failure is logged at debug level and
         * otherwise ignored.
         */
        fun notifyTransportFailureFromInterceptor() {
            runCatching {
                Injector.core.get<BackendHostsCoordinator>().onTransportFailure()
            }.onFailure { e -> Napier.d(e, TAG) { "BackendHostsCoordinator not ready" } }
        }
    }
}
