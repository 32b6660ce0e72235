/*
 * On each resume, refreshes servers and then banners, then launches the state sync, geo
 * auto-enable and screen-open logging. Each runs as its own coroutine in viewModelScope, so none
 * waits for another.
 */
package presentation.modules.mainVPNButton

import androidx.lifecycle.viewModelScope
import com.arkivanov.essenty.lifecycle.Lifecycle
import kotlinx.coroutines.launch

class OnResumeCallback(
    private val isOneTime: Boolean,
    private val lifecycle: Lifecycle,
    private val viewModel: MainVPNButtonViewModel,
) : Lifecycle.Callbacks {
    override fun onResume() {
        if (isOneTime) lifecycle.unsubscribe(this)

        viewModel.getServers()
        viewModel.viewModelScope.launch { viewModel.syncStateOnResume() }
        viewModel.viewModelScope.launch { viewModel.resumeGeoAutoEnable() }
        viewModel.viewModelScope.launch { viewModel.logOpenMainScreen() }
    }
}
