/*
 * Wraps a Decompose component context and builds a SplashViewModel from its lifecycle, passing the
 * four outcome callbacks through unchanged.
 */
package presentation.modules.splash

import com.arkivanov.decompose.ComponentContext

class DefaultSplashComponent(
    componentContext: ComponentContext,
    onFirstLaunch: () -> Unit,
    onShouldAuth: () -> Unit,
    onNeedSubscribe: () -> Unit,
    onEverythingOK: () -> Unit
) : ISplashComponent, ComponentContext by componentContext {

    /**
     * lifecycle comes from the delegated componentContext.
     */
    val viewModel = SplashViewModel(lifecycle, onFirstLaunch, onShouldAuth, onNeedSubscribe, onEverythingOK)
}
