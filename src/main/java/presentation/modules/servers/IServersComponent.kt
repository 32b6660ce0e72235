/*
 * Exposes the servers screen's view model and its close-button handler.
 */
package presentation.modules.servers

interface IServersComponent {
    val viewModel: IServersViewModel
    fun onCloseButtonTapped()
}
