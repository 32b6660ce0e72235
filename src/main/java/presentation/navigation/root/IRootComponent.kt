/*
 * Declares the top-level navigation contract: an observable stack whose entries are Child cases.
 * Each case wraps the component for one screen: paywall, onboarding, splash, auth, main or
 * servers.
 */
package presentation.navigation.root

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import presentation.modules.onboarding.IOnboardingComponent
import presentation.modules.paywall.IPaywallComponent
import presentation.modules.servers.IServersComponent
import presentation.modules.splash.ISplashComponent
import presentation.navigation.auth.IAuthComponent
import presentation.navigation.main.IMainComponent

interface IRootComponent {
    /**
     * The configuration type is a star projection, so callers can read only the Child instances,
     * not the keys behind them.
     */
    val stack: Value<ChildStack<*, Child>>

    /**
     * Sealed, so a when over Child can cover all six cases without an else branch.
     */
    sealed class Child {
        class PayWall(val component: IPaywallComponent) : Child()
        class Onboarding(val component: IOnboardingComponent) : Child()
        class Splash(val component: ISplashComponent) : Child()
        class Auth(val component: IAuthComponent) : Child()
        class Main(val component: IMainComponent) : Child()
        class Servers(val component: IServersComponent): Child()
    }
}
