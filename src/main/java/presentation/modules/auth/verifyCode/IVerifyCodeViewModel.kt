/*
 * State and actions for the code-entry screen: the view observes the timer text, entered code,
 * badge and resend-button state, and reports edits and resend taps.
 */
package presentation.modules.auth.verifyCode

import com.arkivanov.decompose.value.Value

import presentation.views.BadgeState

interface IVerifyCodeViewModel {
    val codeLength: Int
    val timerValue: Value<String>
    val textFieldText: Value<String>
    val badgeState: Value<BadgeState>
    val sendAgainButtonState: Value<Boolean>

    fun showError()
    fun sendCodeAgain()
    fun updateTextFieldText(newValue: String)
}
