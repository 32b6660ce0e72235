/*
 * Backs the settings screen: taps either go to navigation callbacks or start coroutines on a
 * main-thread scope that is cancelled when the lifecycle is destroyed. Sign-out and account
 * removal both stop the VPN and wait a bounded time, then call the auth feature, log an analytics
 * event and invoke onLogOut. In debug builds it also publishes a snapshot of backend host data.
 * The snapshot is rebuilt from preferences, the installed host URL and the last manual refresh
 * results whenever the host URL changes, the screen resumes or a refresh ends.
 */
package presentation.modules.settings

import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.arkivanov.essenty.lifecycle.doOnResume

import core.Injector
import core.isDebug
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager

import features.authFeature.IAuthFeature
import features.backendHosts.BackendHostsCoordinator
import features.backendHosts.BackendHostsResponse
import features.vpnFeature.IVPNFeature

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

import presentation.modules.mainVPNButton.VpnState

import utils.events.HostManager
import utils.preferences.SharedManager
import utils.review.ReviewComponent

/**
 * Collaborators default to core injector instances, but the three callbacks have no default and
 * must always be passed in.
 */
class SettingsViewModel(
    override val lifecycle: Lifecycle,
    private val authFeature: IAuthFeature = Injector.core.get(),
    private val vpnFeature: IVPNFeature = Injector.core.get(),
    private val onSignOutButtonTapped: () -> Unit,
    private val onRemoveAccountTapped: () -> Unit,
    private val onLogOut: () -> Unit,
    private val analyticManager: IAnalyticsManager = Injector.core.get(),
    private val reviewComponent: ReviewComponent = Injector.core.get(),
    private val sharedManager: SharedManager = Injector.core.get(),
    private val hostManager: HostManager = Injector.core.get(),
    private val backendHostsCoordinator: BackendHostsCoordinator = Injector.core.get(),
) : ISettingsViewModel, LifecycleOwner {

    /**
     * Set true only during account removal. Sign-out never touches it.
     */
    private val _isLoading = MutableStateFlow<Boolean>(false)
    override val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _backendHostsDebugUi = MutableStateFlow(BackendHostsDebugUiState.initial())
    override val backendHostsDebugUi: StateFlow<BackendHostsDebugUiState> =
        _backendHostsDebugUi.asStateFlow()

    /**
     * These start null, so the raw lists in the snapshot stay empty until a manual refresh
     * succeeds.
     */
    private var lastApiResponse: BackendHostsResponse? = null
    private var lastMailResponse: BackendHostsResponse? = null

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings. Cancelling the
     * scope also ends the host URL collection below.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    init {
        // A StateFlow emits its current value to a new collector first, so the snapshot is built
        // once at start and again on each URL change.
        if (isDebug()) {
            viewModelScope.launch {
                hostManager.hostUrl.collect {
                    rebuildBackendHostsDebugUi()
                }
            }
        }
        // Every resume logs the screen-open event and, in debug builds, re-reads preferences into
        // the snapshot.
        lifecycle.doOnResume {
            viewModelScope.launch {
                analyticManager.log(AnalyticKeys.OpenSettingsScreen)
                if (isDebug()) {
                    rebuildBackendHostsDebugUi()
                }
            }
        }
        // When the lifecycle is already destroyed, the scope is cancelled at once rather than
        // waiting for a destroy callback.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            viewModelScope.cancel()
        } else {
            lifecycle.doOnDestroy {
                viewModelScope.cancel()
            }
        }
    }

    /**
     * Each field is read fresh on every call. A null status keeps the previous status line, and
     * loading defaults to the current flag, so a call with no arguments changes neither. For
     * example, "API: OK (3 prod, 1 debug)" survives later resume rebuilds until another refresh
     * replaces it.
     */
    private fun rebuildBackendHostsDebugUi(
        status: String? = null,
        loading: Boolean = _backendHostsDebugUi.value.isLoadingHosts,
    ) {
        if (!isDebug()) return
        val prev = _backendHostsDebugUi.value
        _backendHostsDebugUi.value =
            BackendHostsDebugUiState(
                prodCached = sharedManager.getBackendProdChain(),
                debugCached = sharedManager.getBackendDebugChain(),
                activeBaseUrl = sharedManager.currentActiveBackendBaseUrl(),
                hostListSource = sharedManager.backendHostListSource,
                ktorHostInstalled = hostManager.hostUrl.value,
                prodIndex = sharedManager.backendProdHostIndex,
                debugIndex = sharedManager.backendDebugHostIndex,
                lastUpdatedMs = sharedManager.backendHostsLastUpdatedMs,
                lastApiProdRaw = lastApiResponse?.prod.orEmpty(),
                lastApiDebugRaw = lastApiResponse?.debug.orEmpty(),
                lastMailProdRaw = lastMailResponse?.prod.orEmpty(),
                lastMailDebugRaw = lastMailResponse?.debug.orEmpty(),
                statusLine = status ?: prev.statusLine,
                isLoadingHosts = loading,
                imapServerOverrideCached = sharedManager.hasServerImapOverride(),
            )
    }

    // Turns the VPN off and waits up to 25 s for it to reach an inactive or error state.
    private suspend fun turnOffVpnBestEffortAndWait() {
        vpnFeature.turnVPNOff()
        // On timeout this returns null instead of throwing, so callers go on even if the VPN never
        // reports INACTIVE or ERROR.
        withTimeoutOrNull(25_000) {
            vpnFeature.vpnButtonState
                .filter { it == VpnState.INACTIVE || it == VpnState.ERROR }
                .first()
        }
    }

    override fun onSignOutTapped() {
        onSignOutButtonTapped.invoke()
    }

    override fun onAcceptSignOutFromDialog() {
        // These steps run in sequence in one coroutine, so onLogOut fires only after the VPN wait
        // and logOut have returned.
        viewModelScope.launch {
            turnOffVpnBestEffortAndWait()
            authFeature.logOut()
            analyticManager.log(AnalyticKeys.LoggedOut)
            onLogOut.invoke()
        }
    }

    override fun onAccountDeletingTapped() {
        onRemoveAccountTapped.invoke()
    }

    override fun onAcceptDeleteAccountFromDialog() {
        viewModelScope.launch {
            // Loading stays true across both the VPN wait (up to 25 s) and the removal call.
            _isLoading.value = true
            turnOffVpnBestEffortAndWait()
            authFeature.removeAccount()
            analyticManager.log(AnalyticKeys.ProfileRemoved)
            _isLoading.value = false
            onLogOut.invoke()
        }
    }

    override fun onRateAppTapped() {
        reviewComponent.showReview()
    }

    override fun onShareAppTapped(shareText: String) {
        features.getShareText().share(shareText)
    }

    override fun onRefreshBackendHostsTapped() {
        if (!isDebug()) return
        viewModelScope.launch {
            // This marks loading and redraws before the network call, keeping the old status line
            // for now.
            rebuildBackendHostsDebugUi(loading = true)
            val result =
                withContext(Dispatchers.IO) {
                    backendHostsCoordinator.refreshFromApiForManualAction()
                }
            // Only a success replaces the stored response, so a failure leaves the last good raw
            // lists on screen.
            if (result.isSuccess) {
                lastApiResponse = result.getOrThrow()
            }
            // When the exception has no message, the failure text uses its class name instead.
            val status =
                result.fold(
                    onSuccess = { r -> "API: OK (${r.prod.size} prod, ${r.debug.size} debug)" },
                    onFailure = { e -> "API: ${e.message ?: e::class.simpleName}" },
                )
            rebuildBackendHostsDebugUi(status, loading = false)
        }
    }

    /**
     * This follows the same steps as the API refresh, but uses the mail source and updates only
     * lastMailResponse.
     */
    override fun onRefreshHostsFromMailTapped() {
        if (!isDebug()) return
        viewModelScope.launch {
            rebuildBackendHostsDebugUi(loading = true)
            val result =
                withContext(Dispatchers.IO) {
                    backendHostsCoordinator.refreshFromMailForManualAction()
                }
            if (result.isSuccess) {
                lastMailResponse = result.getOrThrow()
            }
            val status =
                result.fold(
                    onSuccess = { r -> "Mail: OK (${r.prod.size} prod, ${r.debug.size} debug)" },
                    onFailure = { e -> "Mail: ${e.message ?: e::class.simpleName}" },
                )
            rebuildBackendHostsDebugUi(status, loading = false)
        }
    }
}
