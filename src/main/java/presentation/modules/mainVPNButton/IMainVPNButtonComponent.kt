/*
 * Contract for the main VPN button screen. It exposes its view model, a Decompose slot that holds
 * at most one dialog, and tap handlers for chat, account removal, settings and sign-out.
 */
package presentation.modules.mainVPNButton

import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.value.Value
import presentation.modules.dialogs.IDialogComponent

interface IMainVPNButtonComponent {

    val viewModel: IMainVPNButtonViewModel

    /**
     * A ChildSlot holds zero or one child, so at most one of the dialogs below is active at a
     * time.
     */
    val dialog: Value<ChildSlot<*, DialogChild>>

    fun onChatTapped()

    fun onRemoveAccountTapped()

    fun onSettingsTapped()

    fun onSignOutButtonTapped()

    /**
     * Each case wraps its own IDialogComponent, so the UI can tell which dialog to render by
     * matching the subclass.
     */
    sealed class DialogChild {
        class ForceUpdateDialog(val component: IDialogComponent) : DialogChild()
        class RemoveAccountDialog(val component: IDialogComponent) : DialogChild()
        class SignOutDialog(val component: IDialogComponent) : DialogChild()
        class PaymentOnWebsiteDialog(val component: IDialogComponent) : DialogChild()
        class FreeLimitDialog(val component: IDialogComponent) : DialogChild()
    }
}
