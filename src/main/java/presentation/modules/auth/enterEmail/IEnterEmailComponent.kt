/*
 * Component contract for the email screen, exposing its view model, an optional dialog child slot
 * and a signIn flag.
 */
package presentation.modules.auth.enterEmail

import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.value.Value
import presentation.modules.dialogs.IDialogComponent

interface IEnterEmailComponent {
    val viewModel: IEnterEmailViewModel
    val dialog: Value<ChildSlot<*, IDialogComponent>>
    val signIn: Boolean
}
