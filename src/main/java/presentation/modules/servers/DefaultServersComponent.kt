/*
 * Decompose component for the servers screen that builds the view model on the component's
 * lifecycle. The system back gesture and the close button both end in the onClose callback. The
 * close button first logs an analytics event inside a main-thread coroutine scope. That scope is
 * cancelled when the lifecycle is destroyed.
 */
package presentation.modules.servers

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

class DefaultServersComponent(
    componentContext: ComponentContext,
    private val onClose: () -> Unit,
) : IServersComponent, ComponentContext by componentContext {


    /**
     * SupervisorJob keeps one failing launch from cancelling the whole scope, and the Main
     * dispatcher runs onClose on the UI thread.
     */
    private val componentScope =
        CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val backCallBack = BackCallback(
        onBack = {
            onClose()
        }
    )

    override val viewModel: ServersViewModel = ServersViewModel(lifecycle, onClose)

    override fun onCloseButtonTapped() {
        // Runs inside componentScope, so once the scope is cancelled on destroy, a late tap
        // neither logs nor closes.
        componentScope.launch {
            val analyticsService: IAnalyticsManager = Injector.core.get()
            analyticsService.log(AnalyticKeys.CloseServersButtonTapped)
            onClose()
        }
    }

    init {
        backHandler.register(backCallBack)

        // A lifecycle that is already destroyed would never fire doOnDestroy, so the scope is
        // cancelled at once.
        when (lifecycle.state) {
            Lifecycle.State.DESTROYED -> {
                componentScope.cancel()
            }

            else -> {
                lifecycle.doOnDestroy {
                    componentScope.cancel()
                }
            }
        }
    }
}
