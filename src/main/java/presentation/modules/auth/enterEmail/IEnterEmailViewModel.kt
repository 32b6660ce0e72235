/*
 * Screen-facing contract: the observable field text, send-enabled flag and badge state, plus the
 * three user actions that update them.
 */
package presentation.modules.auth.enterEmail

import com.arkivanov.decompose.value.Value
import presentation.views.BadgeState

interface IEnterEmailViewModel {
    val textFieldText: Value<String>
    val sendButtonState: Value<Boolean>
    val badgeState: Value<BadgeState>
    
    fun onTextChange(newText: String)
    fun onSubmitButtonTapped()
    fun clearTextFieldText()
}
