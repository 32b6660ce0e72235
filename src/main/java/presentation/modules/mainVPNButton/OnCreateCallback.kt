package presentation.modules.mainVPNButton

import com.arkivanov.essenty.lifecycle.Lifecycle

class OnCreateCallback(
    private val lifecycle: Lifecycle,
    private val viewModel: MainVPNButtonViewModel,
) : Lifecycle.Callbacks {
    /**
     * Unsubscribing before the calls keeps a repeated onCreate from starting them twice.
     */
    override fun onCreate() {
        // onCreate call only once, when the screen is created
        lifecycle.unsubscribe(this)
        viewModel.checkUpdate()
        viewModel.observeVpnState()
        viewModel.postPushToken()
    }
}
