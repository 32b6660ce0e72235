/*
 * Drives MainVPNButtonViewModel directly, and DefaultMainVPNButtonComponent through saved state.
 * Each test builds its view model with no-op callbacks and a review component that never emits.
 * Every view model created is recorded so that tearDown can cancel its scope. The tests feed VPN
 * states through the state collector, and call the reset paths with attempt ids that do or do not
 * match the current one. They also apply split-tunnel toggle lambdas and check the shared manager,
 * and restore a sign-out dialog from a saved StateKeeperDispatcher.
 */
package presentation.modules.mainVPNButton

import androidx.compose.runtime.mutableStateOf
import com.arkivanov.decompose.DefaultComponentContext
import com.arkivanov.essenty.lifecycle.LifecycleRegistry
import com.arkivanov.essenty.statekeeper.StateKeeperDispatcher
import core.Injector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import presentation.modules.mainVPNButton.splitTunneling.SplitTunnelLaunchableApp
import testing.AppProcess
import kotlinx.coroutines.flow.emptyFlow
import utils.inapp_review.InAppReviewDelegate
import utils.inapp_review.ReviewCode
import utils.preferences.SharedManager
import utils.review.ReviewComponent

/** The main view model's own rules: VPN state transitions, stale resets, split-tunnel edits; its component's dialogs. */
@RunWith(RobolectricTestRunner::class)
class MainVPNButtonViewModelTest {

    @get:Rule
    val process = AppProcess()

    /** No activity runs here, so the review sheet, which needs one, is left out. */
    private val noReviews = object : InAppReviewDelegate {
        // Both flows are empty, so no review result is ever produced.
        override fun requestInAppReview() = emptyFlow<ReviewCode>()
        override fun requestInMarketReview() = emptyFlow<ReviewCode>()
    }

    /**
     * Each view model made here is added to this list; tearDown cancels all of their scopes.
     */
    private val created = mutableListOf<MainVPNButtonViewModel>()

    /**
     * A fresh LifecycleRegistry and nine no-op callbacks are passed. The review component gets the
     * silent delegate and a dependency taken from Injector.
     */
    private fun viewModel() = MainVPNButtonViewModel(
        LifecycleRegistry(), {}, {}, {}, {}, {}, {}, {}, {}, {},
        reviewComponent = ReviewComponent(noReviews, Injector.get()),
    ).also { created += it }

    /**
     * The component is built over a caller-supplied state keeper, so its state can be saved and
     * then replayed into a second component.
     */
    private fun component(stateKeeper: StateKeeperDispatcher) =
        DefaultMainVPNButtonComponent(DefaultComponentContext(LifecycleRegistry(), stateKeeper), {}, {}, {})
            .also { created += it.viewModel }

    /** As the screen's destruction does: its event-bus subscription must not outlive it. */
    @After
    fun tearDown() = created.forEach { it.viewModelScope.cancel() }

    @Test
    fun collectorFollowsTheManagerExceptWhileStoppingOrSwitching() = runBlocking {
        val vm = viewModel()
        val collector = MainVPNButtonViewModelVpnStateCollector(vm)
        // The first-emission flag is cleared, so the emissions below are handled as later ones.
        vm.isFirstVpnStateEmission = false

        collector.emit(VpnState.ACTIVE)
        assertEquals(VpnState.ACTIVE, vm.vpnButtonState.value)
        assertEquals(DesiredVpnState.ON, vm.desiredVpnState)
        // An ACTIVE emission starts the timer job and stores a connection start time above zero.
        assertTrue(vm.timerJob?.isActive == true)
        assertTrue(Injector.get<SharedManager>().vpnConnectionStartTime > 0)

        // A server switch hides the manager's transient states behind LOADING.
        vm.isSwitchingServer = true
        collector.emit(VpnState.INACTIVE)
        // While a server switch is in progress, an INACTIVE emission shows as LOADING.
        assertEquals(VpnState.LOADING, vm.vpnButtonState.value)
        vm.isSwitchingServer = false

        // Once the user asked to stop, nothing but INACTIVE shows, and the timer stops.
        vm.desiredVpnState = DesiredVpnState.OFF
        vm.stopRequested = true
        collector.emit(VpnState.ACTIVE)
        // After a stop request, even an ACTIVE emission shows as INACTIVE. The timer job is
        // cleared and the start time goes back to 0.
        assertEquals(VpnState.INACTIVE, vm.vpnButtonState.value)
        assertTrue(vm.timerJob == null)
        assertEquals(0L, Injector.get<SharedManager>().vpnConnectionStartTime)
    }

    @Test
    fun aResetFromAnOlderAttemptLeavesTheNewOneAlone() = runBlocking {
        val vm = viewModel()
        vm.desiredVpnState = DesiredVpnState.ON
        // Attempt 2 is the current one, with the button in LOADING.
        vm.vpnStartAttemptId = 2
        vm._vpnButtonState.value = VpnState.LOADING
        // A config-error reset carrying attempt 1 belongs to an older attempt and leaves LOADING
        // in place.
        VpnConfigErrorReset(vm, attemptId = 1)()
        assertEquals(VpnState.LOADING, vm.vpnButtonState.value)

        vm.resetVpnStateAfterReconnectFailure(reconnectAttemptId = 1)
        assertEquals(VpnState.LOADING, vm.vpnButtonState.value)

        // Only a reset whose id matches the current attempt, 2, returns the button to INACTIVE.
        vm.resetVpnStateAfterReconnectFailure(reconnectAttemptId = 2)
        assertEquals(VpnState.INACTIVE, vm.vpnButtonState.value)
    }

    @Test
    fun splitTunnelEditsArePersistedForTheService() {
        val vm = viewModel()
        val sharedManager = Injector.get<SharedManager>()
        val selected = mutableStateOf(setOf("org.example.mail"))
        val enabled = mutableStateOf(true)
        val bypass = mutableStateOf(false)
        // The browser is switched on and then the mail app is switched off. The selection goes
        // from {mail} to {browser}, and each toggle writes to the shared manager.
        SplitTunnelToggleAppLambda(SplitTunnelLaunchableApp("org.example.browser", "Browser"), selected, enabled, bypass, sharedManager, VpnState.INACTIVE, vm)(true)
        SplitTunnelToggleAppLambda(SplitTunnelLaunchableApp("org.example.mail", "Mail"), selected, enabled, bypass, sharedManager, VpnState.INACTIVE, vm)(false)
        assertEquals(setOf("org.example.browser"), selected.value)
        // The selection is persisted as a list, together with the enabled and bypass flags, and
        // the allow list is not reported as invalid.
        assertEquals(listOf("org.example.browser"), sharedManager.splitTunnelingPackages)
        assertTrue(sharedManager.splitTunnelingEnabled)
        assertEquals(false, sharedManager.splitTunnelingBypassSelected)
        assertEquals(false, sharedManager.isSplitTunnelAllowListInvalid())
    }

    @Test
    fun aSignOutDialogRestoredFromSavedStateConfirms() {
        // Koin is given the silent review delegate, so the component can resolve one without an
        // activity.
        loadKoinModules(module { single<InAppReviewDelegate> { noReviews } })
        val stateKeeper = StateKeeperDispatcher()
        // Opening the sign-out dialog stores it in the first state keeper, which save() then
        // captures.
        component(stateKeeper).onSignOutButtonTapped()
        // A second component is built from that saved state, so its dialog is restored from the
        // saved state.
        val restored = component(StateKeeperDispatcher(stateKeeper.save()))
        // The dialog is rebuilt with the component, before its view model exists; its OK must still reach it
        (restored.dialog.value.child!!.instance as IMainVPNButtonComponent.DialogChild.SignOutDialog).component.onOkButtonTapped()
    }
}
