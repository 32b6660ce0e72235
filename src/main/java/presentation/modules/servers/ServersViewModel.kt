/*
 * Drives a server-picker screen: on every resume it shows Loading, reads the saved server list and
 * cached VPN configs off the main thread, and emits a Loaded list with a cache status per server.
 * It then probes each cached config's endpoint, at most three at a time, stores each result as
 * quality and re-emits the list. The in-flight set and the pending-emit flag are shared by all
 * probes and only changed on Main, and bursts of emits are merged into one. Choosing a server
 * publishes it on the bus and then closes the screen.
 */
package presentation.modules.servers

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.update
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner
import com.arkivanov.essenty.lifecycle.doOnResume
import core.Injector
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import features.subscriptionFeature.responses.Server
import features.vpnFeature.probeVpnConfigEndpoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import utils.events.KotlinBus
import utils.events.SelectedServer
import utils.platformDebugLog
import utils.preferences.SharedManager
import utils.preferences.VpnCacheEndpointQuality

class ServersViewModel(
    override val lifecycle: Lifecycle,
    private val onClose: () -> Unit,
) : IServersViewModel, LifecycleOwner {

    companion object {
        /** Сколько [probeVpnConfigEndpoint] выполняется одновременно. */
        private const val StableProbeConcurrency = 3
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope or its siblings; the scope
     * itself ends only on destroy.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val analyticManager: IAnalyticsManager =
        Injector.core.get<IAnalyticsManager>()
    private val sharedManager: SharedManager =
        Injector.core.get<SharedManager>()
    private val _serversState: MutableValue<ServersState> = MutableValue(ServersState.Loading)
    override val serversState: MutableValue<ServersState> = _serversState
    /** The latest resume's load and probes; the next resume cancels it before starting again. */
    private var resumeJob: Job? = null

    init {
        // Logs the screen-open event on every resume, not just the first.
        lifecycle.doOnResume {
            viewModelScope.launch {
                analyticManager.log(AnalyticKeys.OpenServersScreen)
            }
        }
        // A lifecycle that is already destroyed will not call onDestroy again, so the scope is
        // cancelled right away instead.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            viewModelScope.cancel()
        } else {
            lifecycle.subscribe(object : Lifecycle.Callbacks {
                override fun onDestroy() {
                    viewModelScope.cancel()
                }
            })
        }

        /**
         * Сначала показываем Loading, затем читаем кэш на Default, выводим список
         * и проверяем доступность каждого закэшированного конфига.
         */
        lifecycle.subscribe(
            object : Lifecycle.Callbacks {
                override fun onResume() {
                    // Stops the previous resume's load, probes and pending emit, so two runs never
                    // write state at the same time.
                    resumeJob?.cancel()
                    resumeJob = viewModelScope.launch {
                        _serversState.update { ServersState.Loading }
                        // Loading stays visible for at least 120 ms before the cache read starts.
                        delay(120)

                        val (servers, cachedRaw) = withContext(Dispatchers.Default) {
                            val s = sharedManager.servers
                            platformDebugLog("[ServersViewModel] Read ${s.size} servers from cache")
                            val m = sharedManager.getAllCachedVpnConfigs()
                            platformDebugLog("[ServersViewModel] Read ${m.size} cached VPN configs")
                            s to m
                        }
                        val cachedServerIds = cachedRaw.keys
                        // Starts with every cached id; each probe removes its own id when done, so
                        // an empty set means all probes have finished.
                        val probingInFlight = cachedServerIds.toMutableSet()

                        var emitScheduled = false
                        fun requestEmitLoaded(
                            servers: List<Server>,
                            cachedIds: Set<String>,
                            probing: Set<String>,
                        ) {
                            // While an emit is pending, further requests are dropped; the pending
                            // emit still shows their changes because it reads the same mutable set
                            // when it fires, e.g. three probes finishing within 50 ms give one
                            // Loaded emit.
                            if (emitScheduled) return
                            emitScheduled = true
                            // A child of this resume's job, so cancelling that drops a pending emit too.
                            launch {
                                // Объединяем частые обновления списка в одно.
                                delay(50)
                                // Cleared before reading so that any request arriving after this
                                // point schedules a fresh emit.
                                emitScheduled = false
                                // Quality is read again on each emit, so it includes every result
                                // stored so far.
                                val q = sharedManager.getAllVpnCacheQuality()
                                _serversState.update {
                                    ServersState.Loaded(servers, buildCacheUi(servers, cachedIds, probing, q))
                                }
                            }
                        }

                        requestEmitLoaded(servers, cachedServerIds, probingInFlight)
                        // With no cached configs, the first emit is final and nothing is probed.
                        if (cachedServerIds.isEmpty()) return@launch

                        // Waits for all probes, so resumeJob completes only after the last one.
                        coroutineScope {
                            // With 10 cached ids, 10 coroutines start, 3 hold permits and 7 wait
                            // in acquire.
                            val gate = Semaphore(StableProbeConcurrency)
                            cachedServerIds.forEach { serverId ->
                                launch(Dispatchers.Default) {
                                    // Acquire sits outside try, so a coroutine cancelled while
                                    // waiting never releases a permit it never got.
                                    gate.acquire()
                                    try {
                                        val model = cachedRaw[serverId]
                                        // The time is taken before the probe, so measuredAtEpochMs
                                        // is the probe's start time.
                                        val probedAtEpochMs = Clock.System.now().toEpochMilliseconds()
                                        if (model == null) {
                                            // With no model, no quality is stored; the id only
                                            // leaves the in-flight set.
                                            withContext(Dispatchers.Main) {
                                                probingInFlight.remove(serverId)
                                                requestEmitLoaded(servers, cachedServerIds, probingInFlight)
                                            }
                                        } else {
                                            val probe = probeVpnConfigEndpoint(model)
                                            // Back on Main, so the set and emitScheduled are only
                                            // touched on one thread.
                                            withContext(Dispatchers.Main) {
                                                // The result is stored before the id leaves the
                                                // in-flight set, so the emit shows both at once.
                                                sharedManager.putVpnCacheQuality(
                                                    serverId,
                                                    VpnCacheEndpointQuality(
                                                        reachable = probe.success,
                                                        latencyMs = probe.latencyMs,
                                                        measuredAtEpochMs = probedAtEpochMs,
                                                    ),
                                                )
                                                probingInFlight.remove(serverId)
                                                requestEmitLoaded(servers, cachedServerIds, probingInFlight)
                                            }
                                        }
                                    } finally {
                                        gate.release()
                                    }
                                }
                            }
                        }
                    }
                }
            },
        )
    }

    /** Собирает UI-строку кэша по всем id сервера, включая серверы без кэша. */
    private fun buildCacheUi(
        servers: List<Server>,
        cachedConfigIds: Set<String>,
        probingIds: Set<String>,
        quality: Map<String, VpnCacheEndpointQuality>,
    ): Map<String, ServerCacheUiState> = buildMap(maxOf(16, servers.size)) {
        // Each server gets one entry keyed by its id; if two servers share an id, the later one
        // replaces the earlier.
        servers.forEach { server ->
            val id = server.id
            val cacheUi: ServerCacheUiState = when {
                // Servers without a cached config get the default state.
                id !in cachedConfigIds -> ServerCacheUiState()
                else -> {
                    val q = quality[id]
                    val inProgress = id in probingIds
                    ServerCacheUiState(
                        hasCachedConfig = true,
                        isProbing = inProgress,
                        reachable = when {
                            // While an id is being probed, an older stored result is hidden, e.g.
                            // a cached id still in flight shows isProbing true with reachable and
                            // latency null.
                            inProgress || q == null -> null
                            else -> q.reachable
                        },
                        latencyMs = when {
                            inProgress || q == null -> null
                            else -> q.latencyMs
                        },
                    )
                }
            }
            put(id, cacheUi)
        }
    }

    override fun selectServer(newSelection: Server) {
        // Runs on Main; if the scope has already been cancelled, neither the publish nor the close
        // happens.
        viewModelScope.launch {
            // Publishes before closing, so the selection is sent before onClose runs.
            KotlinBus.publish(SelectedServer(newSelection))
            onClose()
        }
    }

    override fun onCloseButtonTapped() {
        // Closes without publishing any selection.
        onClose()
    }
}
