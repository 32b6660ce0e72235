/*
 * Wires the code-verification screen by building a view model from the screen's lifecycle,
 * session, email and two navigation callbacks, exposing it through the component interface.
 */
package presentation.modules.auth.verifyCode

import com.arkivanov.decompose.ComponentContext

class DefaultVerifyCodeComponent(
    componentContext: ComponentContext,
    onNeedToSubscribe: () -> Unit,
    onEverythingOK: () -> Unit,
    session: String,
    email: String
) : IVerifyCodeComponent, ComponentContext by componentContext {

    /**
     * The view model shares this component's lifecycle, so its timer and coroutines start and stop
     * with the component.
     */
    override val viewModel: IVerifyCodeViewModel = VerifyCodeViewModel(
        lifecycle = lifecycle,
        session = session,
        email = email,
        onNeedToSubscribe = onNeedToSubscribe,
        onEverythingOK = onEverythingOK
    )
}
