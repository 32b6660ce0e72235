/*
 * Holds the main screen's observable state in Decompose Values and StateFlows, each exposed
 * through a read-only view. The init block wires lifecycle callbacks and a KotlinBus subscription
 * that feed server changes, token expiry and permission or preflight failures back into this
 * class. Connecting, server switching and stopping all change the button state first, then call
 * vpnFeature and wait with a timeout for its state flow. Each start or switch takes a new
 * vpnStartAttemptId, and desiredVpnState records the user's intent. Delayed resets read both
 * values, so a reset left over from an earlier attempt does nothing.
 */
package presentation.modules.mainVPNButton

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import core.Injector
import core.Platform
import core.PlatformType
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import features.authFeature.IAuthFeature
import features.geoFeature.RoutingGeoAutoEnable
import features.getShareText
import features.pushFeature.PushNotificationManager
import features.subscriptionFeature.ISubscriptionFeature
import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import features.userDataFeature.IUserDataFeature
import features.userDataFeature.responses.BannerResponse
import features.vpnFeature.IVPNFeature
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import presentation.navigation.root.isMobile
import utils.events.KotlinBus
import utils.events.SelectedServer
import utils.events.ShowToast
import utils.events.TokenExpired
import utils.events.VpnNotGrantedPermission
import utils.events.VpnSocksPreflightFailed
import utils.extensions.Optional
import utils.extensions.currentTimeMillis
import utils.preferences.SharedManager
import utils.review.ReviewComponent
import utils.splitTunnelAllowListRequiresAppMessage

/**
 * Upper bound for turnOn's wait on the manager's state; on timeout the attempt is reset.
 */
private const val VPN_MANAGER_CONNECT_TIMEOUT_MS = 40_000L
private const val VPN_MANAGER_RECREATE_TIMEOUT_MS = 45_000L
/**
 * How long a server switch waits for INACTIVE after stopping; the switch goes on restarting even
 * when this expires.
 */
private const val VPN_RECREATE_STOP_WAIT_MS = 30_000L
/**
 * Pause between stopping and restarting during a server switch.
 */
private const val ANIMATION_DELAY = 500L
private const val SECONDS: Long = 1_000L
/**
 * How long logout and account removal wait for the VPN to stop before going on regardless.
 */
private const val VPN_TURN_OFF_WAIT_MS = 25_000L

/**
 * The main screen's state: the VPN button, its timer, the selected server, the free quota,
 * banners and subscription, driven by the component's lifecycle through the On*Callback classes
 * and by the VPN manager's state through [MainVPNButtonViewModelVpnStateCollector].
 */
class MainVPNButtonViewModel(
    val lifecycle: Lifecycle,
    private val onNeedSubscribe: () -> Unit,
    private val onForceLogOut: () -> Unit,
    private val onOpenServers: () -> Unit,
    private val onNeedOpenLogOutDialog: () -> Unit,
    private val onNeedOpenFreeLimitDialog: () -> Unit,
    private val onNeedOpenForceUpdateDialog: () -> Unit,
    private val onNeedOpenPaymentOnWebsiteDialog: () -> Unit,
    private val onSignOutAndBackToMainTapped: () -> Unit,
    private val onRemoveAccountTapped: () -> Unit,
    internal val vpnFeature: IVPNFeature = Injector.core.get(),
    internal val subscriptionFeature: ISubscriptionFeature = Injector.core.get(),
    private val userDataFeature: IUserDataFeature = Injector.core.get(),
    private val authFeature: IAuthFeature = Injector.core.get(),
    internal val analyticManager: IAnalyticsManager = Injector.core.get(),
    private val reviewComponent: ReviewComponent = Injector.core.get(),
    internal val sharedManager: SharedManager = Injector.core.get(),
    internal val routingGeoAutoEnable: RoutingGeoAutoEnable = Injector.core.get(),
    private val platform: Platform = Injector.core.get(),
) : ViewModel(), IMainVPNButtonViewModel {

    /**
     * Starts INACTIVE and is internal, so the lifecycle callbacks, the state collector and
     * VpnConfigErrorReset can also write it.
     */
    internal val _vpnButtonState = MutableValue(VpnState.INACTIVE)
    override val vpnButtonState: Value<VpnState> = _vpnButtonState

    /**
     * Nullable: turnOn applies the free-limit check only when this is exactly false, so null skips
     * it.
     */
    internal val _isSubscribed = MutableStateFlow(sharedManager.isSubscribed)
    override val isSubscribed: StateFlow<Boolean?> = _isSubscribed

    internal val _subscriptionEndIso = MutableStateFlow(sharedManager.subscriptionEndIso)
    override val subscriptionEndIso: StateFlow<String?> = _subscriptionEndIso

    /**
     * Kept as a string: changeVpnState parses it and adds one, for example "3" becomes "4".
     */
    private val _clickCount = MutableValue("0")
    override val clickCount: Value<String> = _clickCount

    private val _selectedServer = MutableValue(Optional(sharedManager.selectedServer))
    override val selectedServer: Value<Optional<Server>> = _selectedServer

    private val _banners = MutableValue<List<BannerResponse>>(emptyList())
    override val banners: Value<List<BannerResponse>> = _banners

    private val _clientStats = MutableValue(Optional(sharedManager.clientStats))
    override val clientStats: Value<Optional<ClientStats>> = _clientStats

    private val _connectionTimeState = MutableValue(0L)
    override val connectionTimeState: Value<Long> = _connectionTimeState

    /**
     * The user's last intent; VpnConfigErrorReset skips its error display once this is OFF.
     */
    internal var desiredVpnState = DesiredVpnState.OFF
    internal var stopRequested = false
    internal var isSwitchingServer = false
    internal var resumeStateSyncInProgress = false
    internal var isFirstVpnStateEmission = true
    internal var timerJob: Job? = null
    internal var clickStartTime = 0L
    /**
     * Bumped by each start or switch, so a reset that captured an older value can see it is stale.
     */
    internal var vpnStartAttemptId = 0L
    internal var lastServersFetchAtMs = 0L
    internal var prefetchConfigsJob: Job? = null

    /**
     * onCreate runs once because OnCreateCallback unsubscribes itself, while resume and pause are
     * registered with isOneTime false and run on every transition.
     */
    init {
        lifecycle.subscribe(OnCreateCallback(lifecycle, this))
        lifecycle.subscribe(OnResumeCallback(isOneTime = false, lifecycle, this))
        lifecycle.subscribe(OnPauseCallback(isOneTime = false, lifecycle, this))
        lifecycle.subscribe(OnDestroyCallback(viewModelScope))
        viewModelScope.launch {
            KotlinBus.subscribe { event ->
                when (event) {
                    is SelectedServer -> {
                        // The tunnel is restarted only if it is currently ACTIVE; otherwise
                        // recreateVpnIfActive returns at once.
                        updateSelectedServer(event.server.id)
                        recreateVpnIfActive()
                    }
                    is TokenExpired -> viewModelScope.launch { forceLogOut() }
                    is VpnNotGrantedPermission -> {
                        // Only the local intent and button are reset here; vpnFeature is not told
                        // to stop.
                        desiredVpnState = DesiredVpnState.OFF
                        _vpnButtonState.value = VpnState.INACTIVE
                    }
                    is VpnSocksPreflightFailed -> viewModelScope.launch { handleSocksPreflightFailed(event) }
                }
            }
        }
    }

    override fun openSubscribe() {
        // TV builds go to the website payment dialog instead of the in-app subscribe flow.
        if (platform.platformType == PlatformType.TV) onNeedOpenPaymentOnWebsiteDialog() else onNeedSubscribe()
    }

    override fun openServers() = onOpenServers()

    override fun changeVpnState() {
        // Counted before dispatch, so taps made during LOADING are counted too.
        _clickCount.value = (_clickCount.value.toInt() + 1).toString()
        when (_vpnButtonState.value) {
            // Taps while loading are ignored, and ERROR behaves like INACTIVE so the user can
            // retry.
            VpnState.LOADING -> Unit
            VpnState.ACTIVE -> turnOff()
            VpnState.INACTIVE, VpnState.ERROR -> turnOn()
        }
    }

    private fun turnOn() {
        // A used-up free quota opens the free-limit dialog instead of connecting.
        if (_isSubscribed.value == false && _clientStats.value.value?.filledFreeLimit == true) {
            onNeedOpenFreeLimitDialog()
            return
        }
        if (sharedManager.isSplitTunnelAllowListInvalid()) {
            // The toast is published from a coroutine, and neither intent nor button state
            // changes.
            viewModelScope.launch { KotlinBus.publish(ShowToast(splitTunnelAllowListRequiresAppMessage())) }
            return
        }
        // Without a selected server the tap does nothing, and no attempt id is used.
        val serverId = sharedManager.selectedServer?.id ?: return
        desiredVpnState = DesiredVpnState.ON
        stopRequested = false
        // For example, 4 becomes 5; resets launched by this coroutine act only while the counter
        // is still 5.
        val attemptId = ++vpnStartAttemptId
        _vpnButtonState.value = VpnState.LOADING
        viewModelScope.launch {
            analyticManager.log(AnalyticKeys.VPNTurnedOn)
            // The state seen before turnVPNOn, together with a fresh flag, is handed to
            // vpnActiveOrError, which decides which emission ends the wait.
            val snapshot = vpnFeature.vpnButtonState.value
            val sawLoading = Ref.BooleanRef()
            vpnFeature.turnVPNOn(serverId) {
                // Runs VpnConfigErrorReset with this attempt's id, so the ERROR flash is skipped
                // if a newer attempt began or the user asked for OFF.
                viewModelScope.launch { VpnConfigErrorReset(this@MainVPNButtonViewModel, attemptId)() }
            }
            val reached = withTimeoutOrNull(VPN_MANAGER_CONNECT_TIMEOUT_MS) {
                vpnFeature.vpnButtonState.first { vpnActiveOrError(it, sawLoading, snapshot) }
            }
            // Null means no accepted state arrived within 40 s.
            if (reached == null) resetVpnStateAfterReconnectFailure(attemptId)
        }
    }

    private fun turnOff() {
        // The button is not changed here; its next value comes from the manager's state through
        // the collector.
        desiredVpnState = DesiredVpnState.OFF
        stopRequested = true
        viewModelScope.launch { analyticManager.log(AnalyticKeys.VPNTurnedOff) }
        vpnFeature.turnVPNOff()
    }

    override fun recreateVpnIfActive() {
        // Only an ACTIVE tunnel is restarted, and a second request during a switch is dropped.
        if (_vpnButtonState.value != VpnState.ACTIVE || isSwitchingServer) return
        val serverId = sharedManager.selectedServer?.id ?: return
        // A new id makes pending resets from earlier attempts stale.
        val attemptId = ++vpnStartAttemptId
        isSwitchingServer = true
        _vpnButtonState.value = VpnState.LOADING
        viewModelScope.launch {
            val active = try {
                vpnFeature.turnVPNOff()
                // The result is discarded, so after 30 s the restart is attempted even if INACTIVE
                // never arrived.
                withTimeoutOrNull(VPN_RECREATE_STOP_WAIT_MS) { AwaitInactiveVpnState(this@MainVPNButtonViewModel)() }
                delay(ANIMATION_DELAY)
                // The empty callback means no VpnConfigErrorReset runs for a server switch.
                vpnFeature.turnVPNOn(serverId) {}
                // Worst case the button stays LOADING for about 30 + 0.5 + 45 = 75.5 s before this
                // yields false.
                withTimeoutOrNull(VPN_MANAGER_RECREATE_TIMEOUT_MS) {
                    vpnFeature.vpnButtonState.first { it == VpnState.ACTIVE }
                } != null
            } finally {
                // Cleared in finally, so a cancelled or failed switch does not block later ones.
                isSwitchingServer = false
            }
            if (active) {
                _vpnButtonState.value = VpnState.ACTIVE
            } else {
                // Clears the stored start time as well, so a later connection's timer starts from
                // zero.
                stopConnectionTimer()
                resetVpnStateAfterReconnectFailure(attemptId)
            }
        }
    }

    internal fun startConnectionTimer() {
        // Cancels any running ticker so that only one updates the elapsed time.
        timerJob?.cancel()
        val saved = sharedManager.vpnConnectionStartTime
        // Resumes from a stored start time so the elapsed time survives recreation: saved 10_000
        // and now 70_000 shows 60_000 ms; with nothing stored, now is saved.
        clickStartTime = if (saved > 0L) saved else currentTimeMillis.also { sharedManager.vpnConnectionStartTime = it }
        timerJob = viewModelScope.launch {
            while (isActive) {
                // Recomputed from the wall clock on each tick, so a late tick does not add drift.
                _connectionTimeState.value = currentTimeMillis - clickStartTime
                delay(SECONDS)
            }
        }
    }

    internal fun stopConnectionTimer() {
        timerJob?.cancel()
        timerJob = null
        clickStartTime = 0L
        // Resets the stored value that startConnectionTimer and OnPauseCallback read.
        sharedManager.vpnConnectionStartTime = 0L
        _connectionTimeState.value = 0L
    }

    /** Marks the server with [currentSelectedId] (or the first one) as the selected server. */
    internal fun updateSelectedServer(currentSelectedId: String?) {
        val servers = sharedManager.servers
        // Falls back to the first server when the id is null or not found, and to null when the
        // list is empty.
        val selected = servers.find { it.id == currentSelectedId } ?: servers.firstOrNull()
        // Rewrites every isSelected flag so that only the chosen id stays marked.
        sharedManager.servers = servers.map { it.copy(isSelected = it.id == selected?.id) }
        sharedManager.selectedServer = selected?.copy(isSelected = true)
        _selectedServer.value = Optional(sharedManager.selectedServer)
    }

    fun getServers() {
        viewModelScope.launch {
            // A failed request passes null to handleServersResult, and banners are fetched only
            // after that handling finishes.
            handleServersResult(userDataFeature.getServers().getOrNull())
            getBanners()
        }
    }

    private suspend fun getBanners() {
        userDataFeature.getBanners().onSuccess { _banners.value = it }
    }

    suspend fun getClientStats() {
        // On failure the cached and displayed stats are kept unchanged.
        userDataFeature.getClientStats().onSuccess {
            sharedManager.clientStats = it
            _clientStats.value = Optional(it)
        }
    }

    fun checkUpdate() {
        viewModelScope.launch {
            // The server answers false for a version it no longer supports.
            userDataFeature.checkVersion().onSuccess { if (!it.msg) onNeedOpenForceUpdateDialog() }
        }
    }

    fun observeVpnState() {
        viewModelScope.launch {
            // Collects until viewModelScope is cancelled; OnCreateCallback calls this once.
            vpnFeature.vpnButtonState.collect(MainVPNButtonViewModelVpnStateCollector(this@MainVPNButtonViewModel))
        }
    }

    fun postPushToken() {
        viewModelScope.launch {
            // Falls back to the stored token when the provider returns none; a blank result sends
            // nothing.
            val token = PushNotificationManager().getToken() ?: sharedManager.pushToken
            if (token.isBlank()) return@launch
            sharedManager.pushToken = token
            userDataFeature.postPushToken(token)
        }
    }

    /** Drops the server's cached config, whose endpoint failed, and fetches it again. */
    internal suspend fun handleSocksPreflightFailedRefreshFromBackend(serverId: String) {
        // Read before the cache removal and prefetch, then handed to
        // refreshAfterSocksPreflightFailure.
        val attemptId = vpnStartAttemptId
        sharedManager.removeCachedVpnConfig(serverId)
        // A failed prefetch is swallowed, so the refresh step still runs.
        runCatching { vpnFeature.prefetchConfigsForUncachedServerIds(listOf(serverId)) }
        refreshAfterSocksPreflightFailure(attemptId)
    }

    suspend fun turnOffVpnAndWait() {
        desiredVpnState = DesiredVpnState.OFF
        stopRequested = true
        vpnFeature.turnVPNOff()
        // Waits for INACTIVE or ERROR, at most 25 s; on timeout it returns anyway and callers
        // carry on.
        withTimeoutOrNull(VPN_TURN_OFF_WAIT_MS) { TurnOffVpnStateFlow(vpnFeature.vpnButtonState).first() }
    }

    suspend fun localOnForceLogOut() {
        // Unlike logOut, this path does not stop the VPN first.
        authFeature.logOut()
        onForceLogOut()
    }

    override fun onAcceptDeleteAccountFromDialog() {
        viewModelScope.launch {
            // The VPN is stopped, or the wait times out, before the account is removed and the
            // screen is left.
            turnOffVpnAndWait()
            authFeature.removeAccount()
            analyticManager.log(AnalyticKeys.ProfileRemoved)
            onForceLogOut()
        }
    }

    override fun onDeleteAccountTapped() = onRemoveAccountTapped()

    override fun onAcceptSignOutFromDialog() = logOut()

    override fun logOut() {
        viewModelScope.launch {
            turnOffVpnAndWait()
            authFeature.logOut()
            analyticManager.log(AnalyticKeys.LoggedOut)
            onForceLogOut()
        }
    }

    override fun onRateAppTapped() {
        // Only mobile platforms get the in-app review; others get a toast.
        if (isMobile()) reviewComponent.showReview() else viewModelScope.launch { showRatingUnavailableToast() }
    }

    override fun onShareAppTapped(shareText: String) {
        getShareText().share(shareText)
    }

    override fun onSignOutTapped() = onSignOutAndBackToMainTapped()
}
