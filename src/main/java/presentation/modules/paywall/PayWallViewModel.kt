/*
 * Drives the paywall screen. On creation it loads the plans into four fields and publishes them as
 * PaywallState.Loaded, and it collects the subscription state for as long as it lives. A subscribe
 * tap sets the badge to LOADING and buys the plan that matches the selected PlanType. A later
 * Subscribed state sends the subscription info, clears the badge, logs an event and calls onClose.
 * All work runs in one main-thread scope that is cancelled when the lifecycle is destroyed, which
 * also ends the collection.
 */
package presentation.modules.paywall

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.LifecycleOwner
import com.arkivanov.essenty.lifecycle.doOnDestroy
import com.arkivanov.essenty.lifecycle.doOnResume
import core.Injector
import core.Platform
import core.PlatformContext
import core.PlatformType
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import core.managers.subscriptionManager.SubscriptionState
import features.Plan
import utils.openUrl
import features.subscriptionFeature.ISubscriptionFeature
import features.userDataFeature.getCurrentLocale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import presentation.views.BadgeState

private const val ANIMATION_DELAY = 300L

@Suppress("LongParameterList")
class PayWallViewModel(
    override val lifecycle: Lifecycle,
    private val onClose: () -> Unit,
    private val subscriptionFeature: ISubscriptionFeature = Injector.core.get(),
    private val analyticManager: IAnalyticsManager = Injector.core.get(),
    private val platform: Platform = Injector.core.get(),
) : IPayWallViewModel, LifecycleOwner {

    /**
     * These four fields are set only by fetchAndShowPlans. A field stays null on TV, when getPlans
     * fails or when the list lacks that plan, and a subscribe tap for that type then buys nothing.
     */
    private var annualPlan: Plan.Annual? = null
    private var monthly1Plan: Plan.Monthly1? = null
    private var monthly3Plan: Plan.Monthly3? = null
    private var monthly6Plan: Plan.Monthly6? = null

    private val viewModelScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val _payWallState: MutableValue<PaywallState> = MutableValue(PaywallState.Loading)
    override val payWallState: MutableValue<PaywallState> = _payWallState

    /**
     * The selection starts on ANNUAL, so a subscribe tap before any selection buys the annual plan
     * if it was loaded.
     */
    private val _selectedPlan: MutableValue<PlanType> = MutableValue(PlanType.ANNUAL)
    override val selectedPlan: MutableValue<PlanType> = _selectedPlan

    private val _badgeState: MutableValue<BadgeState> = MutableValue(BadgeState.NONE)
    override val badgeState: Value<BadgeState> = _badgeState


    init {
        // This callback runs on every resume, so the open event is logged each time the screen
        // comes back, not only once.
        lifecycle.doOnResume {
            viewModelScope.launch {
                analyticManager.log(AnalyticKeys.OpenPayWallScreen)
            }
        }

        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            viewModelScope.cancel()
        } else {
            lifecycle.doOnDestroy {
                viewModelScope.cancel()
            }
        }

        viewModelScope.launch {
            fetchAndShowPlans()
        }

        viewModelScope.launch {
            // The collection lasts until viewModelScope is cancelled. Each Subscribed state first
            // sends its subscription and transaction ids with the platform, and only then reaches
            // the second when.
            subscriptionFeature.subscriptionState.collect {
                when (it) {
                    is SubscriptionState.Subscribed -> {
                        subscriptionFeature.sendSubscriptionInfo(
                            subscriptionId = it.subscriptionId,
                            transitionId = it.transactionId,
                            platform = it.platform
                        )
                    }

                    else -> {}
                }

                // On Subscribed, the badge is cleared, the event is logged and the paywall closes.
                // Unsubscribed only clears the badge. Any other state leaves the badge as it is,
                // so LOADING stays while a purchase is pending.
                when (it) {
                    is SubscriptionState.Subscribed -> {
                        _badgeState.value = BadgeState.NONE
                        analyticManager.log(AnalyticKeys.SubscribeButtonTapped)
                        onClose()
                    }

                    is SubscriptionState.Unsubscribed -> _badgeState.value = BadgeState.NONE

                    else -> {}
                }
            }
        }
    }

    override fun setNewSelection(newSelection: PlanType) {
        _selectedPlan.value = newSelection
    }

    override fun onRedeemButtonTapped(platformContext: PlatformContext) {
        viewModelScope.launch {
            subscriptionFeature.redeem()
        }
    }

    /**
     * Opens the web payment page with the current locale as the last path segment. This runs at
     * once, outside the coroutine scope.
     */
    override fun onPaymentOnWebClicked(platformContext: PlatformContext) {
        openUrl(
            "https://pay.example/${getCurrentLocale()}"
        )
    }

    override fun onSubscribeButtonTapped(platformContext: PlatformContext) {
        // The badge is set before the launch, so the UI shows LOADING at once. It is cleared later
        // by a subscription state or by the error path below.
        _badgeState.value = BadgeState.LOADING
        viewModelScope.launch {
            try {
                subscriptionFeature.purchase(
                    when (_selectedPlan.value) {
                        PlanType.ANNUAL -> annualPlan
                        PlanType.MONTHLY1 -> monthly1Plan
                        PlanType.MONTHLY3 -> monthly3Plan
                        PlanType.MONTHLY6 -> monthly6Plan
                    } ?: return@launch,
                    platformContext
                )
            } catch (e: Exception) {
                _badgeState.value = BadgeState.ERROR
                delay(300)
                _badgeState.value = BadgeState.NONE
            }
        }
    }

    private fun fetchAndShowPlans() {
        viewModelScope.launch {
            // On TV, getPlans is never called, and the screen goes straight to Loaded with all
            // four plans null.
            if (platform.platformType == PlatformType.TV) {
                _payWallState.value =
                    PaywallState.Loaded(null, null, null, null)

                return@launch
            }

            // A failed Result gives null here, so nothing is assigned. If the list holds two plans
            // of the same subclass, the later one wins.
            subscriptionFeature.getPlans().getOrNull()?.forEach { plan ->
                when (plan) {
                    is Plan.Annual -> annualPlan = plan
                    is Plan.Monthly1 -> monthly1Plan = plan
                    is Plan.Monthly3 -> monthly3Plan = plan
                    is Plan.Monthly6 -> monthly6Plan = plan
                }
            }

            // Loaded is published even when no plan was found, so the screen leaves Loading once
            // the fetch ends.
            _payWallState.value =
                PaywallState.Loaded(annualPlan, monthly1Plan, monthly3Plan, monthly6Plan)
        }
    }
}
