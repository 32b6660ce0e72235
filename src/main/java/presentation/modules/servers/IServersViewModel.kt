/*
 * Servers screen view model: observable ServersState, server selection, and close handling.
 */
package presentation.modules.servers

import com.arkivanov.decompose.value.Value
import features.subscriptionFeature.responses.Server

interface IServersViewModel {
    val serversState: Value<ServersState>
    fun selectServer(newSelection: Server)
    fun onCloseButtonTapped()
}
