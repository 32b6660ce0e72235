/*
 * Holds the paywall screen state: Loading until the plans are fetched, then Loaded with each plan,
 * or null where a plan is unavailable.
 */
package presentation.modules.paywall

import features.Plan

sealed class PaywallState {

    data object Loading : PaywallState()

    data class Loaded(
        val annualPlan: Plan.Annual?,
        val monthly1Plan: Plan.Monthly1?,
        val monthly3Plan: Plan.Monthly3?,
        val monthly6Plan: Plan.Monthly6?,
    ) : PaywallState()
}
