/*
 * Keeps onboarding state in Decompose values that the UI observes. The UI reports page changes and
 * back taps here instead of working them out itself.
 */
package presentation.modules.onboarding

import com.arkivanov.decompose.value.MutableValue
import com.arkivanov.decompose.value.Value

class OnboardingViewModel: IOnboardingViewModel {

    override val pageCount = 4

    private val _shouldGoBack = MutableValue(false)
    override val shouldGoBack: Value<Boolean>
        get() = _shouldGoBack

    private val _isBackButtonVisible = MutableValue(false)
    private val backButtonVisible: Value<Boolean>
    get() = _isBackButtonVisible

    override fun isBackButtonVisible(): Value<Boolean> = backButtonVisible

    override fun updateCurrentPage(newValue: Int) {
        // The back button shows on any page after the first. Page 0 hides it, and page 1 or 3
        // shows it.
        _isBackButtonVisible.value = newValue > 0
    }

    override fun backPressTapped() {
        _shouldGoBack.value = true
    }

    override fun setGoBackToDefault() {
        _shouldGoBack.value = false
    }
}
