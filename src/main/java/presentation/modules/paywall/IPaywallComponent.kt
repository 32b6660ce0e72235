/*
 * Gives the paywall screen its view model and its close-button handler.
 */
package presentation.modules.paywall

interface IPaywallComponent {

    val viewModel: IPayWallViewModel

    fun onCloseButtonTapped()
}
