/*
 * Hosts the sign-in steps as a decompose child stack whose configurations are serializable, so the
 * stack can be saved and rebuilt. The email step's callback pushes the code step with the session
 * and email it produced. The code step receives the parent's two outcome callbacks unchanged, and
 * the signIn flag reaches only the email step.
 */
package presentation.navigation.auth

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.pushNew
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable
import presentation.modules.auth.enterEmail.DefaultEnterEmailComponent
import presentation.modules.auth.verifyCode.DefaultVerifyCodeComponent

/**
 * The sign-in flow: the email screen, then the code screen for the session the email started.
 * Back pops the code screen.
 */
class DefaultAuthComponent(
    componentContext: ComponentContext,
    private val signIn: Boolean,
    private val onNeedToSubscribe: () -> Unit,
    private val onEverythingOK: () -> Unit,
) : IAuthComponent, ComponentContext by componentContext {

    private val navigation = StackNavigation<Config>()

    /**
     * childFactory is called for every configuration on the stack, including when the stack is
     * restored from saved state, so each child must be rebuildable from its Config alone.
     */
    override val stack: Value<ChildStack<*, IAuthComponent.Child>> = childStack(
        source = navigation,
        serializer = Config.serializer(),
        initialConfiguration = Config.EnterEmail,
        handleBackButton = true,
        childFactory = ::child,
    )

    override fun onBackButtonPress() {
        navigation.pop()
    }

    /**
     * pushNew adds VerifyCode only when an equal configuration is not already on top. A repeated
     * callback with the same session and email therefore stacks no second code screen, while a new
     * session does.
     */
    private fun child(config: Config, childComponentContext: ComponentContext): IAuthComponent.Child =
        when (config) {
            is Config.EnterEmail -> IAuthComponent.Child.EnterEmail(
                DefaultEnterEmailComponent(signIn, childComponentContext) { session, email ->
                    navigation.pushNew(Config.VerifyCode(session, email))
                }
            )

            is Config.VerifyCode -> IAuthComponent.Child.VerifyCode(
                DefaultVerifyCodeComponent(
                    childComponentContext,
                    onNeedToSubscribe,
                    onEverythingOK,
                    config.session,
                    config.email,
                )
            )
        }

    @Serializable
    private sealed interface Config {
        @Serializable
        data object EnterEmail : Config

        /**
         * Keeping session and email in the configuration is what gives a restored code screen its
         * values back.
         */
        @Serializable
        data class VerifyCode(val session: String, val email: String) : Config
    }
}
