/*
 * Connects the onboarding screen to navigation. Each component makes its own OnboardingViewModel
 * and passes the last-page and login events to callbacks given by its creator.
 */
package presentation.modules.onboarding

import com.arkivanov.decompose.ComponentContext

class DefaultOnboardingComponent(
    componentContext: ComponentContext,
    private val showSignInScreen: () -> Unit,
    private val showLoginScreen: () -> Unit,
) : IOnboardingComponent,
    ComponentContext by componentContext {

    override val viewModel: OnboardingViewModel = OnboardingViewModel()

    override fun onLastPage() {
        showSignInScreen()
    }

    override fun onLoginButtonTapped() {
        showLoginScreen()
    }
}
