package presentation.modules.mainVPNButton

import kotlin.jvm.internal.Ref

/** Connected, or an error after a connection attempt — not a stale ERROR/ACTIVE snapshot without LOADING. */
internal fun vpnActiveOrError(
    state: VpnState,
    sawLoading: Ref.BooleanRef,
    snapshot: VpnState,
): Boolean {
    // LOADING is latched, so a later ERROR counts as a fresh failure.
    if (state == VpnState.LOADING) {
        sawLoading.element = true
    }
    return when (state) {
        VpnState.ACTIVE -> true
        // Without a prior LOADING, ERROR counts only if the snapshot was neither ERROR nor ACTIVE.
        VpnState.ERROR ->
            sawLoading .element || (snapshot != VpnState.ERROR && snapshot != VpnState.ACTIVE)
        else -> false
    }
}
