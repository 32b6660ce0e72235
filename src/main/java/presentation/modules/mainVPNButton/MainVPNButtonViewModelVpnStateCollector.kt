package presentation.modules.mainVPNButton

import androidx.lifecycle.viewModelScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import presentation.navigation.root.isMobile
import presentation.navigation.root.isTv

/**
 * Maps manager VPN states onto the button state. User intent and server switching are checked
 * first, then the timer rules.
 */
internal class MainVPNButtonViewModelVpnStateCollector(
    private val viewModel: MainVPNButtonViewModel,
) : FlowCollector<VpnState> {
    override suspend fun emit(value: VpnState) {
        with(viewModel) {
            val previousState = _vpnButtonState.value
            val savedStartTime = sharedManager.vpnConnectionStartTime

            Napier.d(
                "VPN state changed to: $value (previous: $previousState, savedTime: $savedStartTime)",
                tag = "MainVPNButtonViewModel"
            )

            // After an explicit stop, any non-INACTIVE manager state is overridden so the button
            // cannot turn back on. The timer is stopped only if the UI was not already INACTIVE.
            if (desiredVpnState == DesiredVpnState.OFF && stopRequested && value != VpnState.INACTIVE) {
                Napier.d(
                    "Desired OFF: suppressing manager state=$value, keeping UI INACTIVE",
                    tag = "MainVPNButtonViewModel"
                )
                if (previousState != VpnState.INACTIVE) {
                    stopConnectionTimer()
                }
                _vpnButtonState.value = VpnState.INACTIVE
                return
            }

            // While switching server, keep UI in LOADING instead of showing transient INACTIVE/ERROR/ACTIVE.
            if (isSwitchingServer && value == VpnState.INACTIVE) {
                Napier.d(
                    "Switching server: suppressing transient INACTIVE, keeping UI LOADING",
                    tag = "MainVPNButtonViewModel",
                )
                _vpnButtonState.value = VpnState.LOADING
                return
            }
            if (isSwitchingServer && value == VpnState.ERROR) {
                Napier.d(
                    "Switching server: suppressing transient ERROR, keeping UI LOADING",
                    tag = "MainVPNButtonViewModel",
                )
                _vpnButtonState.value = VpnState.LOADING
                return
            }
            if (isSwitchingServer && value == VpnState.ACTIVE) {
                Napier.d(
                    "Switching server: suppressing transient ACTIVE, keeping UI LOADING",
                    tag = "MainVPNButtonViewModel",
                )
                _vpnButtonState.value = VpnState.LOADING
                return
            }

            // On the first emission, an INACTIVE state with a persisted connection start time
            // does not reset the timer; the state is shown and the service sync is awaited.
            if (isFirstVpnStateEmission) {
                // Cleared before the checks, so this rule applies to exactly one emission,
                // whichever branch runs.
                isFirstVpnStateEmission = false
                if (value == VpnState.INACTIVE) {
                    if (savedStartTime > 0L && !isSwitchingServer) {
                        // Exception: if user explicitly stopped VPN (desired OFF), don't suppress INACTIVE.
                        if (!(desiredVpnState == DesiredVpnState.OFF && stopRequested)) {
                            Napier.d(
                                "Initial INACTIVE with persisted vpnConnectionStartTime; skipping timer reset until service sync",
                                tag = "MainVPNButtonViewModel"
                            )
                            _vpnButtonState.value = value
                            return
                        }
                    }
                }
            }

            // Update button state
            _vpnButtonState.value = value

            // Handle timer based on VPN state
            when (value) {
                VpnState.ACTIVE -> {
                    Napier.d("VPN became ACTIVE", tag = "MainVPNButtonViewModel")
                    // Reaching ACTIVE records the intent as ON and clears the stop request, so
                    // later emissions are no longer suppressed as desired OFF.
                    desiredVpnState = DesiredVpnState.ON
                    stopRequested = false
                    // Only start timer if it's not already running
                    // Check previousState (not the current state) to see if we were already in ACTIVE
                    if (previousState != VpnState.ACTIVE || timerJob?.isActive != true) {
                        startConnectionTimer()
                    } else {
                        Napier.d("Timer already running, skipping start", tag = "MainVPNButtonViewModel")
                    }
                }
                VpnState.INACTIVE -> {
                    // On mobile/TV, ignore INACTIVE during resume sync while a connection start time is persisted.
                    if ((isMobile() || isTv()) && desiredVpnState == DesiredVpnState.ON && resumeStateSyncInProgress) {
                        // Re-read here instead of reusing savedStartTime, which was taken when
                        // handling of this emission began.
                        val guardStartTime = sharedManager.vpnConnectionStartTime
                        if (guardStartTime > 0L) {
                            Napier.d(
                                "Suppressing transient INACTIVE during resume sync (mobile/TV)",
                                tag = "MainVPNButtonViewModel"
                            )
                            // The button already shows INACTIVE at this point. Only the timer stop
                            // and the geo recheck are skipped.
                            return
                        }
                    }
                    Napier.d("VPN became INACTIVE, stopping timer", tag = "MainVPNButtonViewModel")
                    stopConnectionTimer()
                    // After leaving ACTIVE, re-run the routing geo check once the state has settled.
                    if (previousState == VpnState.ACTIVE) {
                        viewModelScope.launch {
                            // Runs the recheck only if the state is still INACTIVE after 800 ms. A
                            // reconnect within that window skips it.
                            delay(800)
                            if (_vpnButtonState.value != VpnState.INACTIVE) return@launch
                            routingGeoAutoEnable.invalidateClientGeoThrottle()
                            // Geo check failures are caught so they do not propagate out of this
                            // coroutine.
                            runCatching {
                                routingGeoAutoEnable.onAppForegroundOrResume(_vpnButtonState.value)
                            }
                        }
                    }
                }
                VpnState.LOADING, VpnState.ERROR -> {
                    // Keep timer running if it's active, but stop if there was an error
                    if (value == VpnState.ERROR) {
                        Napier.d("VPN state is ERROR, stopping timer", tag = "MainVPNButtonViewModel")
                        stopConnectionTimer()
                    } else {
                        Napier.d("VPN state is LOADING, keeping timer running if active", tag = "MainVPNButtonViewModel")
                    }
                }
            }
        }
    }
}
