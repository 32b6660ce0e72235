/*
 * Sets up the email-entry step of auth and owns a slot that can show one dialog. The view model
 * receives the lifecycle and showCode callback, plus a callback that opens the dialog. Dismissing
 * the dialog and tapping OK both close the slot and clear the typed text, so the user starts again
 * with an empty field.
 */
package presentation.modules.auth.enterEmail

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.activate
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable
import presentation.modules.dialogs.DefaultDialogComponent
import presentation.modules.dialogs.IDialogComponent

class DefaultEnterEmailComponent(
    override val signIn: Boolean,
    componentContext: ComponentContext,
    showCode: (String, String) -> Unit
) : IEnterEmailComponent, ComponentContext by componentContext {
    private val dialogNavigation = SlotNavigation<DialogConfig>()
    /**
     * Because handleBackButton is true, a back press while the dialog is shown closes the slot
     * through the library's own back handling.
     */
    override val dialog: Value<ChildSlot<*, IDialogComponent>> = childSlot(
        source =  dialogNavigation,
        serializer = DialogConfig.serializer(),
        handleBackButton = true
    ) {_, componentContext ->
        DefaultDialogComponent(
            componentContext = componentContext,
            onDismissed = {
                dialogNavigation.dismiss()
                viewModel.clearTextFieldText()
            },
            onOkTapped = {
                dialogNavigation.dismiss()
                viewModel.clearTextFieldText()
            }
        )
    }
    /**
     * The trailing lambda is the view model's way to request the dialog, and it only activates the
     * slot.
     */
    override val viewModel: EnterEmailViewModel = EnterEmailViewModel(lifecycle, showCode) {
        dialogNavigation.activate(DialogConfig)
    }

    /**
     * The single serializable object lets the slot save and restore its state, and means the slot
     * can only ever show this one dialog.
     */
    @Serializable
    private data object DialogConfig
}
