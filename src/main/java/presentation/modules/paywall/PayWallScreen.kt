/*
 * Renders the paywall from three observable values on the view model: the paywall state, the
 * selected plan type and the badge state. A lazy column shows fixed header texts, then either a
 * loading indicator or one card per available plan and the subscribe button, then the web-payment
 * text, the cancellation policy and the legal links. The close button and the badge are drawn over
 * the list. Plan taps, the subscribe button and the web-payment text call back into the view
 * model, the last two with the platform context, while the close button calls the component.
 */
@file:JvmName("PayWallScreenView")

package presentation.modules.paywall

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import features.Plan
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.noRippleClickableDebounced
import presentation.other.PlatformContextProvider
import presentation.views.Badge
import presentation.views.BaseButton
import presentation.views.BasePlanCard
import presentation.views.LoadingIndicator
import presentation.views.NavBarButton

/**
 * The plans with their store prices, the subscribe button, the web payment link and the close
 * button, built from the pieces in [PayWallScreenParts].
 */
@Composable
fun PayWallScreen(component: IPaywallComponent, modifier: Modifier = Modifier) {
    val viewModel = component.viewModel
    // subscribeAsState turns each decompose Value into Compose state, and reading .value here ties
    // this composable to it, so a new state, selection or badge triggers a recomposition.
    val state = viewModel.payWallState.subscribeAsState().value
    val selectedPlan = viewModel.selectedPlan.subscribeAsState().value
    val badgeState = viewModel.badgeState.subscribeAsState().value
    // Taken once per composition and captured by the subscribe and web-payment click lambdas
    // below.
    val platformContext = PlatformContextProvider()

    Box(modifier = modifier.fillMaxSize().baseScreenBackground()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            item(content = PayWallScreenParts.appTitle)
            item(content = PayWallScreenParts.subscriptionTitle)
            item(content = PayWallScreenParts.subscriptionSubtitle)
            when (state) {
                is PaywallState.Loading -> item { LoadingIndicator() }
                is PaywallState.Loaded -> {
                    // List order is display order. Example: with monthly3Plan null, cards appear
                    // for MONTHLY1, MONTHLY6 and ANNUAL, in that order.
                    val plans = listOf(
                        PlanType.MONTHLY1 to state.monthly1Plan,
                        PlanType.MONTHLY3 to state.monthly3Plan,
                        PlanType.MONTHLY6 to state.monthly6Plan,
                        PlanType.ANNUAL to state.annualPlan,
                    )
                    // Each pair joins a fixed PlanType to its Plan. The card is highlighted when
                    // that type equals the selected one, and a tap sends the type, not the Plan,
                    // to setNewSelection.
                    plans.forEach { (type, plan: Plan?) ->
                        if (plan != null) item {
                            BasePlanCard(
                                type = plan,
                                selected = type == selectedPlan,
                                modifier = Modifier
                                    .padding(vertical = 6.dp)
                                    .noRippleClickableDebounced { viewModel.setNewSelection(type) },
                            )
                        }
                    }
                    // The subscribe button shows in the Loaded state even when all four plans are
                    // null.
                    item {
                        BaseButton(
                            text = stringResource(MR.strings.subscriptionScreenSubscribeButton),
                            onClick = { viewModel.onSubscribeButtonTapped(platformContext) },
                            modifier = Modifier.padding(vertical = 16.dp),
                        )
                    }
                }
            }
            item {
                // The item's LazyItemScope receiver is saved here because inside the Box content
                // lambda below, the nearest receiver is BoxScope. paymentOnWebSite needs the item
                // scope passed explicitly.
                val itemScope: LazyItemScope = this
                Box(Modifier.noRippleClickableDebounced { viewModel.onPaymentOnWebClicked(platformContext) }) {
                    PayWallScreenParts.paymentOnWebSite(itemScope)
                }
            }
            item(content = PayWallScreenParts.cancellationPolicy)
            item(content = PayWallScreenParts.legalLinks)
        }
        NavBarButton(
            painter = painterResource(MR.images.close),
            onClick = component::onCloseButtonTapped,
            modifier = Modifier.align(Alignment.TopEnd).padding(top = 16.dp, end = 24.dp),
        )
        Badge(badgeState)
    }
}
