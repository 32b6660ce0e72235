/*
 * Defines the sign-in navigation contract: an observable stack whose children are email entry or
 * code verification, each holding its own component, plus a back action.
 */
package presentation.navigation.auth

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import presentation.modules.auth.enterEmail.IEnterEmailComponent
import presentation.modules.auth.verifyCode.IVerifyCodeComponent

interface IAuthComponent {

    val stack: Value<ChildStack<*, Child>>

    fun onBackButtonPress()

    /**
     * Because Child is sealed, a when over it, as in AuthScreen, needs no else branch.
     */
    sealed class Child {
        class EnterEmail(val component: IEnterEmailComponent) : Child()
        class VerifyCode(val component: IVerifyCodeComponent) : Child()
    }

}
