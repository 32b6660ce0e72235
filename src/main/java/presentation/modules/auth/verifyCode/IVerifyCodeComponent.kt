/*
 * Contract through which the verification screen reaches its view model.
 */
package presentation.modules.auth.verifyCode

interface IVerifyCodeComponent {
    val viewModel: IVerifyCodeViewModel
}
