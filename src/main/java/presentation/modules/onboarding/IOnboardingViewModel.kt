/*
 * Pager state: page count, back-button visibility, and a back-request flag with a method that
 * clears it.
 */
package presentation.modules.onboarding

import com.arkivanov.decompose.value.Value

interface IOnboardingViewModel {

    val pageCount: Int

    val shouldGoBack: Value<Boolean>

    fun isBackButtonVisible(): Value<Boolean>

    fun updateCurrentPage(newValue: Int)

    fun backPressTapped()

    fun setGoBackToDefault()
}
