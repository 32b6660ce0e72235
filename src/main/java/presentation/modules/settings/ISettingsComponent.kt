/*
 * Contract for the settings screen: its view model, an observable slot holding at most one dialog
 * child, and a back action.
 */
package presentation.modules.settings

import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.value.Value
import presentation.modules.dialogs.IDialogComponent

interface ISettingsComponent {

    val viewModel: ISettingsViewModel

    val dialog: Value<ChildSlot<*, DialogChild>>

    fun onBackFromSettings()

    /**
     * The subclass tells the UI which dialog to render.
     */
    sealed class DialogChild {
        class SignOutDialog(val component: IDialogComponent) : DialogChild()
        class RemoveAccountDialog(val component: IDialogComponent) : DialogChild()
    }
}
