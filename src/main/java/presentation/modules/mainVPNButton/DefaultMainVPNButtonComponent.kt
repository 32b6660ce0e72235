/*
 * Wires the main VPN button screen to a single modal dialog slot and a view model that drives the
 * screen. The view model asks for dialogs through callbacks that activate a config on the shared
 * slot navigation. The slot builds one dialog component per config, and that component's buttons
 * either dismiss the slot or call back into the view model or the parent's callbacks. The dialog
 * slot is declared before the view model, so dialog callbacks reach it only through lambdas.
 */
package presentation.modules.mainVPNButton

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.slot.ChildSlot
import com.arkivanov.decompose.router.slot.SlotNavigation
import com.arkivanov.decompose.router.slot.activate
import com.arkivanov.decompose.router.slot.childSlot
import com.arkivanov.decompose.router.slot.dismiss
import com.arkivanov.decompose.value.Value
import utils.openUrl
import kotlinx.serialization.Serializable
import presentation.modules.dialogs.DefaultDialogComponent

class DefaultMainVPNButtonComponent(
    componentContext: ComponentContext,
    onNeedSubscribe: () -> Unit,
    onForceLogOut: () -> Unit,
    onOpenServers: () -> Unit,
    private val openSettings: () -> Unit = {},
    private val onChatTapped: () -> Unit = {},
    private val onSignOutButtonTapped: () -> Unit = {},
    private val onRemoveAccountTapped: () -> Unit = {},
) : IMainVPNButtonComponent,
    ComponentContext by componentContext {

    // Shared by the slot, the view model callbacks and the tap handlers; a slot shows at most one
    // child, so activating a config replaces any dialog already shown.
    private val dialogNavigation = SlotNavigation<DialogConfig>()

    // The serializer lets the active config be saved and restored with the component's state, and
    // handleBackButton makes a back press dismiss the open dialog.
    override val dialog: Value<ChildSlot<*, IMainVPNButtonComponent.DialogChild>> =
        childSlot(
            source = dialogNavigation,
            serializer = DialogConfig.serializer(),
            handleBackButton = true
        ) { config, childComponentContext ->
            when (config) {
                // Confirming does not dismiss here; the sign-out itself is left to the view model.
                DialogConfig.LogOut ->
                    IMainVPNButtonComponent.DialogChild.SignOutDialog(
                        DefaultDialogComponent(
                            componentContext = childComponentContext,
                            withCancelButton = true,
                            isDangerous = true,
                            onDismissed = {
                                dialogNavigation.dismiss()
                            },
                            // A lambda, not a bound reference: a dialog restored from saved state
                            // is built before viewModel is set.
                            onOkTapped = { viewModel.onAcceptSignOutFromDialog() },
                        )
                    )

                // The slot is dismissed before onNeedSubscribe runs, so the dialog is already
                // closed when the parent reacts.
                DialogConfig.FreeLimit ->
                    IMainVPNButtonComponent.DialogChild.FreeLimitDialog(
                        DefaultDialogComponent(
                            componentContext = childComponentContext,
                            withCancelButton = false,
                            isDangerous = false,
                            onDismissed = { dialogNavigation.dismiss() },
                            onOkTapped = {
                                dialogNavigation.dismiss()
                                onNeedSubscribe()
                            },
                        )
                    )

                // Both buttons open the same store link and neither calls dismiss, so this dialog
                // stays in the slot after either choice.
                DialogConfig.ForceUpdate ->
                    IMainVPNButtonComponent.DialogChild.ForceUpdateDialog(
                        DefaultDialogComponent(
                            componentContext = childComponentContext,
                            withCancelButton = true,
                            isDangerous = false,
                            onDismissed = {
                                openUrl("https://apps.apple.com/ru/app/gagarin-vpn/id6477270526")
                            },
                            onOkTapped = {
                                openUrl("https://apps.apple.com/ru/app/gagarin-vpn/id6477270526")
                            },
                        )
                    )

                // An information-only dialog: both outcomes simply close the slot.
                DialogConfig.PaymentOnWebsite ->
                    IMainVPNButtonComponent.DialogChild.PaymentOnWebsiteDialog(
                        DefaultDialogComponent(
                            componentContext = childComponentContext,
                            withCancelButton = false,
                            isDangerous = false,
                            onDismissed = { dialogNavigation.dismiss() },
                            onOkTapped = { dialogNavigation.dismiss() },
                        )
                    )

                // As with sign-out, confirming hands the deletion to the view model without
                // dismissing the slot.
                DialogConfig.RemoveAccount ->
                    IMainVPNButtonComponent.DialogChild.RemoveAccountDialog(
                        DefaultDialogComponent(
                            componentContext = childComponentContext,
                            withCancelButton = true,
                            isDangerous = true,
                            onDismissed = { dialogNavigation.dismiss() },
                            onOkTapped = { viewModel.onAcceptDeleteAccountFromDialog() },
                        )
                    )
            }
        }

    // Each dialog request from the view model becomes an activate call on the slot, so its
    // decisions show up as dialogs. Sign-out and remove-account taps resolve to this class's own
    // member methods, which open the matching confirmation dialog.
    override val viewModel: MainVPNButtonViewModel = MainVPNButtonViewModel(
        lifecycle = lifecycle,
        onNeedSubscribe = onNeedSubscribe,
        onForceLogOut = onForceLogOut,
        onOpenServers = onOpenServers,
        onNeedOpenLogOutDialog = { dialogNavigation.activate(DialogConfig.LogOut) },
        onNeedOpenFreeLimitDialog = { dialogNavigation.activate(DialogConfig.FreeLimit) },
        onNeedOpenForceUpdateDialog = { dialogNavigation.activate(DialogConfig.ForceUpdate) },
        onNeedOpenPaymentOnWebsiteDialog = { dialogNavigation.activate(DialogConfig.PaymentOnWebsite) },
        onSignOutAndBackToMainTapped = this::onSignOutButtonTapped,
        onRemoveAccountTapped = this::onRemoveAccountTapped,
    )

    // The parent callback defaults to a no-op, so this does nothing unless a handler is passed in.
    override fun onSettingsTapped() {
        openSettings()
    }

    override fun onChatTapped() {
        // Invokes the constructor callback, not this method
        onChatTapped.invoke()
    }

    // Opens the confirmation dialog first; the sign-out goes ahead only when its OK button reaches
    // the view model.
    override fun onSignOutButtonTapped() {
        dialogNavigation.activate(DialogConfig.LogOut)
    }

    // Opens the dangerous confirmation dialog; deletion waits for its OK button.
    override fun onRemoveAccountTapped() {
        dialogNavigation.activate(DialogConfig.RemoveAccount)
    }

    // Each config is a parameterless data object, so a restored slot rebuilds the same dialog by
    // type alone.
    @Serializable
    private sealed interface DialogConfig {
        @Serializable
        data object LogOut : DialogConfig

        @Serializable
        data object FreeLimit : DialogConfig

        @Serializable
        data object ForceUpdate : DialogConfig

        @Serializable
        data object PaymentOnWebsite : DialogConfig

        @Serializable
        data object RemoveAccount : DialogConfig
    }
}
