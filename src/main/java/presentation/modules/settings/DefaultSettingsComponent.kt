/*
 * Builds the settings screen's component, which owns the view model and one dialog slot that shows
 * at most one dialog at a time. The view model's sign-out and remove-account callbacks activate a
 * config on dialogNavigation. childSlot turns that config into a DefaultDialogComponent: its OK
 * action calls back into the view model, and its dismissal clears the slot. Logging out and
 * leaving the screen go through the callbacks passed to the constructor.
 */
package presentation.modules.settings

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.activate
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable
import presentation.modules.dialogs.DefaultDialogComponent

/**
 * onLogOut goes straight to the view model. navigateBackFromSettings defaults to a no-op, so back
 * from settings does nothing unless a caller supplies it.
 */
class DefaultSettingsComponent(
    componentContext: ComponentContext,
    private val onLogOut: () -> Unit,
    private val navigateBackFromSettings: () -> Unit = {},
) : ISettingsComponent, ComponentContext by componentContext {

    // The configs are serializable so that Decompose can save the active dialog and recreate it
    // after state restoration.
    @Serializable
    private sealed interface DialogConfig {
        @Serializable
        data object SignOutDialogConfig : DialogConfig

        @Serializable
        data object RemoveAccountDialogConfig : DialogConfig
    }

    // Shared by the two tap handlers, which activate dialogs, and by each dialog's onDismissed,
    // which clears the slot.
    private val dialogNavigation = SlotNavigation<DialogConfig>()

    // Declared before dialog on purpose: the slot factory reads viewModel, so it must already be
    // initialized if childSlot restores a dialog during construction.
    override val viewModel: SettingsViewModel = SettingsViewModel(
        lifecycle = lifecycle,
        onSignOutButtonTapped = ::onSignOutButtonTapped,
        onRemoveAccountTapped = ::onRemoveAccountTapped,
        onLogOut = onLogOut,
    )

    // handleBackButton = true lets the system back press dismiss an open dialog first.
    override val dialog: Value<ChildSlot<*, ISettingsComponent.DialogChild>> =
        childSlot(
            source = dialogNavigation,
            serializer = DialogConfig.serializer(),
            handleBackButton = true
        ) { dialogConfig: DialogConfig, componentContext: ComponentContext ->
            when (dialogConfig) {
                is DialogConfig.SignOutDialogConfig ->
                    ISettingsComponent.DialogChild.SignOutDialog(
                        component = DefaultDialogComponent(
                            componentContext = componentContext,
                            true,
                            true,
                            onDismissed = { dialogNavigation.dismiss() },
                            onOkTapped = viewModel::onAcceptSignOutFromDialog
                        )
                    )
                is DialogConfig.RemoveAccountDialogConfig ->
                    ISettingsComponent.DialogChild.RemoveAccountDialog(
                    component = DefaultDialogComponent(
                        componentContext = componentContext,
                        true,
                        true,
                        onDismissed = { dialogNavigation.dismiss() },
                        onOkTapped = viewModel::onAcceptDeleteAccountFromDialog
                    )
                    )
            }
        }

    override fun onBackFromSettings() {
        navigateBackFromSettings()
    }

    private fun onSignOutButtonTapped() {
        dialogNavigation.activate(
            DialogConfig.SignOutDialogConfig
        )
    }

    private fun onRemoveAccountTapped() {
        dialogNavigation.activate(
            DialogConfig.RemoveAccountDialogConfig
        )
    }
}
