/*
 * Cancels the scope it is given when the lifecycle is destroyed, which ends every job launched in
 * it.
 */
package presentation.modules.mainVPNButton

import com.arkivanov.essenty.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class OnDestroyCallback(private val scope: CoroutineScope) : Lifecycle.Callbacks {
    override fun onDestroy() {
        scope.cancel()
    }
}
