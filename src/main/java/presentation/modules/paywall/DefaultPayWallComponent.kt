/*
 * Hosts the paywall screen as a Decompose component. It creates a PayWallViewModel on the same
 * lifecycle and registers a back callback that calls onClose. It also owns a main-thread coroutine
 * scope, which is cancelled when the lifecycle is destroyed. The close button logs an analytics
 * event in that scope before closing.
 */
package presentation.modules.paywall

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.essenty.backhandler.BackCallback
import com.arkivanov.essenty.lifecycle.Lifecycle
import com.arkivanov.essenty.lifecycle.doOnDestroy
import core.Injector
import core.managers.analyticManager.AnalyticKeys
import core.managers.analyticManager.IAnalyticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DefaultPayWallComponent(
    componentContext: ComponentContext,
    private val onClose: () -> Unit
) : IPaywallComponent, ComponentContext by componentContext {

    private val componentScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override val viewModel: PayWallViewModel = PayWallViewModel(lifecycle, onClose)

    private val backCallBack = BackCallback(onBack = {
        onClose()
    })

    init {
        backHandler.register(backCallBack)
        // doOnDestroy would never fire on a lifecycle that is already destroyed, so the scope is
        // cancelled right away instead.
        if (lifecycle.state == Lifecycle.State.DESTROYED) {
            componentScope.cancel()
        } else {
            lifecycle.doOnDestroy {
                componentScope.cancel()
            }
        }
    }

    override fun onCloseButtonTapped() {
        componentScope.launch {
            val analyticsManager = Injector.core.get<IAnalyticsManager>()
            analyticsManager.log(AnalyticKeys.ClosePaywallButtonTapped)
            // onClose runs only after the log call returns. If the scope is cancelled first,
            // neither the log nor the close happens.
            onClose()
        }
    }
}
