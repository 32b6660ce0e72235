/*
 * Lists the analytics events as a closed set of singletons, each carrying a fixed snake_case event
 * name that loggers read through eventName.
 */
package core.managers.analyticManager

/**
 * Because the class is sealed, a when over these keys can be exhaustive without an else branch,
 * and adding an object forces each such when to handle it.
 */
sealed class AnalyticKeys(val eventName: String) {
    object OpenMainScreen : AnalyticKeys("open_main_screen")
    object OpenSettingsScreen : AnalyticKeys("open_settings_screen")
    object OpenSignUpScreen : AnalyticKeys("open_sign_up_screen")
    object OpenServersScreen : AnalyticKeys("open_servers_screen")
    object OpenPayWallScreen : AnalyticKeys("open_paywall_screen")
    object ClosePaywallButtonTapped : AnalyticKeys("close_paywall_button_tapped")
    object SignedUp : AnalyticKeys("signed_up")
    object LoggedOut : AnalyticKeys("logged_out")
    object OpenCodeVerificationScreen : AnalyticKeys("open_code_verification_screen")
    object SubscribeButtonTapped : AnalyticKeys("subscribe_button_tapped")
    object WroteNotCorrectOTP : AnalyticKeys("wrote_not_correct_otp")
    object CodeSentAgain : AnalyticKeys("code_sent_again")
    object VerificationOTPError : AnalyticKeys("verification_otp_error")
    object ProfileRemoved : AnalyticKeys("profile_removed")
    object CloseServersButtonTapped : AnalyticKeys("close_servers_button_tapped")
    /**
     * VPNTurnedOn and VPNTurnedOff are separate keys, so the on/off state travels in the event
     * name, not in a parameter.
     */
    object VPNTurnedOn : AnalyticKeys("vpn_turned_on")
    object VPNTurnedOff : AnalyticKeys("vpn_turned_off")
    object TurnedOnApp : AnalyticKeys("turned_on_app")
    object VPNError : AnalyticKeys("vpn_error")
}
