/*
 * Defines the contract the paywall UI reads and drives: observable values for the chosen plan, the
 * loading state and the purchase badge, plus handlers for plan selection and the redeem,
 * web-payment and subscribe actions.
 */
package presentation.modules.paywall

import com.arkivanov.decompose.value.Value
import core.PlatformContext
import presentation.views.BadgeState

interface IPayWallViewModel {

    val selectedPlan: Value<PlanType>

    val payWallState: Value<PaywallState>

    val badgeState: Value<BadgeState>

    fun setNewSelection(newSelection: PlanType)

    fun onRedeemButtonTapped(platformContext: PlatformContext)

    fun onPaymentOnWebClicked(platformContext: PlatformContext)

    fun onSubscribeButtonTapped(platformContext: PlatformContext)
}
