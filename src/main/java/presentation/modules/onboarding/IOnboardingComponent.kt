/*
 * The onboarding UI reads its view model and reports navigation events through this contract.
 */
package presentation.modules.onboarding

interface IOnboardingComponent {
    val viewModel: IOnboardingViewModel

    fun onLastPage()
    fun onLoginButtonTapped()
}
