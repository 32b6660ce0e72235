package presentation.modules.mainVPNButton

import io.github.aakira.napier.Napier
import kotlinx.coroutines.delay
import presentation.navigation.root.isMobile
import presentation.navigation.root.isTv

/**
 * Takes about 1.5 s (up to 2 s on the double-check path) before the subscription check runs.
 */
internal suspend fun MainVPNButtonViewModel.syncStateOnResume() {
    val savedTime = sharedManager.vpnConnectionStartTime
    Napier.d("doOnResume: Starting, savedTime=$savedTime", tag = "MainVPNButtonViewModel")

    // On mobile platforms and TV, mark the resume state sync as in progress when a saved timer exists
    resumeStateSyncInProgress =
        (isMobile() || isTv()) && savedTime > 0

    // If we have a saved time, restore the timer immediately
    if (savedTime > 0L) {
        Napier.d(
            "doOnResume: Restoring timer immediately from saved time: $savedTime",
            tag = "MainVPNButtonViewModel"
        )
        // Restored before the state check so elapsed time shows without waiting for the polling
        // below.
        startConnectionTimer()
    }

    // Skip VPN state check if server switching is in progress
    if (!isSwitchingServer) {
        vpnFeature.requestForCurrentState()
    }

    // Wait a bit for the VPN state to update
    delay(500)

    var finalVpnState = _vpnButtonState.value

    // Check a few more times to catch async VPN state updates
    repeat(4) {
        delay(250)
        val checkState = _vpnButtonState.value
        if (checkState == VpnState.ACTIVE) {
            finalVpnState = VpnState.ACTIVE
            // Elapsed time is (poll index + 1) × 250 + 500, so the third poll logs 1250ms.
            Napier.d(
                "doOnResume: VPN confirmed ACTIVE after ${(it + 1) * 250 + 500}ms",
                tag = "MainVPNButtonViewModel"
            )
        } else if (checkState == VpnState.INACTIVE && finalVpnState != VpnState.ACTIVE && !isSwitchingServer) {
            finalVpnState = VpnState.INACTIVE
        }
    }

    Napier.d(
        "doOnResume: Final VPN state=$finalVpnState, savedTime=$savedTime",
        tag = "MainVPNButtonViewModel"
    )

    // If VPN is ACTIVE, ensure the timer continues from where it left off
    if (finalVpnState == VpnState.ACTIVE) {
        if (savedTime > 0L) {
            // Reinstates the start time read on entry so the timer counts from the original
            // connect.
            val storedTime = sharedManager.vpnConnectionStartTime
            if (storedTime != savedTime) {
                // Restore the original time if it was changed
                sharedManager.vpnConnectionStartTime = savedTime
            }
            Napier.d(
                "doOnResume: VPN is ACTIVE, timer should be running with saved time",
                tag = "MainVPNButtonViewModel"
            )
        } else {
            // VPN is active but no saved time - start a new timer
            Napier.d(
                "doOnResume: VPN is ACTIVE but no saved time, starting new timer",
                tag = "MainVPNButtonViewModel"
            )
            startConnectionTimer()
        }
    } else if (savedTime > 0L && finalVpnState == VpnState.INACTIVE) {
        // VPN might have disconnected while app was suspended,
        // but only clear if we're not in the middle of switching servers
        if (!isSwitchingServer) {
            // Double-check by waiting a bit more and checking again
            delay(500)
            // Re-read after a further 500 ms; the timer stops only if this read is still INACTIVE
            // and no switch has begun.
            val finalStateCheck = _vpnButtonState.value
            // Only stop timer if both checks confirm VPN is inactive AND we're not switching
            if (finalStateCheck == VpnState.INACTIVE && !isSwitchingServer) {
                Napier.d(
                    "doOnResume: VPN confirmed INACTIVE after double-check, clearing saved time",
                    tag = "MainVPNButtonViewModel"
                )
                stopConnectionTimer()
            } else {
                Napier.d(
                    "doOnResume: VPN state changed to $finalStateCheck after double-check, keeping timer",
                    tag = "MainVPNButtonViewModel"
                )
            }
        }
    }

    // Clear the guard now that the initial state settle is done
    resumeStateSyncInProgress = false

    // If subscription is not active, re-check traffic
    suspend fun applySubscriptionResumeState(isActive: Boolean) {
        // Persisted first, then published to observers.
        sharedManager.isSubscribed = isActive
        _isSubscribed.value = isActive
        val storedIso = sharedManager.subscriptionEndIso
        // A blank stored ISO string is exposed as null.
        _subscriptionEndIso.value = storedIso?.takeIf { it.isNotBlank() }
        if (!isActive) getClientStats()
    }

    // On failure the previous subscription and traffic state stay untouched.
    val subscriptionResult = subscriptionFeature.check()
    subscriptionResult.onSuccess { isActive -> applySubscriptionResumeState(isActive) }
    subscriptionResult.exceptionOrNull()?.let { error ->
        Napier.d(
            "Subscription check failed; keeping previous subscription/traffic state: ${error.message}",
            tag = "MainVPNButtonViewModel"
        )
    }
}
