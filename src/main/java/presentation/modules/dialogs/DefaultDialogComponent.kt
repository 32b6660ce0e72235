/*
 * Forwards the dialog's OK and dismiss actions to callbacks supplied by the parent, and carries
 * the flags that choose the dialog's styling and buttons.
 */
package presentation.modules.dialogs

import com.arkivanov.decompose.ComponentContext

class DefaultDialogComponent(
    componentContext: ComponentContext,
    override val isDangerous: Boolean = false,
    override val withCancelButton: Boolean = false,
    private val onDismissed: () -> Unit,
    private val onOkTapped: () -> Unit,
): IDialogComponent, ComponentContext by componentContext {

    override fun onOkButtonTapped() {
        onOkTapped()
    }

    override fun onDismissTapped() {
        onDismissed()
    }
}
