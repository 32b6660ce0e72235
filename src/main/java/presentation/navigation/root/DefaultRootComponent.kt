/*
 * Builds the app's root navigation stack. It starts on the splash screen and creates each screen's
 * component from a serializable config. Every screen gets callbacks that change one shared
 * StackNavigation: most of them call replaceAll, so the target becomes the only entry, while Main
 * pushes Servers and PayWall on top of itself. Logging out from Main runs on the component's
 * coroutine scope. It first waits for the VPN shutdown through turnOffVpnBestEffortAndWait and
 * only then resets the stack to LogIn.
 */
package presentation.navigation.root

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.router.stack.pop
import com.arkivanov.decompose.router.stack.push
import com.arkivanov.decompose.router.stack.replaceAll
import com.arkivanov.decompose.value.Value
import core.Injector
import features.vpnFeature.IVPNFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.Serializable
import presentation.modules.mainVPNButton.VpnState
import presentation.modules.onboarding.DefaultOnboardingComponent
import presentation.modules.onboarding.IOnboardingComponent
import presentation.modules.paywall.DefaultPayWallComponent
import presentation.modules.paywall.IPaywallComponent
import presentation.modules.servers.DefaultServersComponent
import presentation.modules.servers.IServersComponent
import presentation.modules.splash.DefaultSplashComponent
import presentation.modules.splash.ISplashComponent
import presentation.navigation.auth.DefaultAuthComponent
import presentation.navigation.auth.IAuthComponent
import presentation.navigation.main.DefaultMainComponent
import presentation.navigation.main.IMainComponent

class DefaultRootComponent(componentContext: ComponentContext) : IRootComponent,
    ComponentContext by componentContext {

    /**
     * The only navigation source; every callback built below changes the stack through it.
     */
    private val navigation = StackNavigation<Config>()

    private val vpnFeature: IVPNFeature =
        Injector.core.get<IVPNFeature>()

    /**
     * SupervisorJob keeps a failure in one launched job from cancelling the scope or other jobs
     * launched on it. The Main dispatcher runs the launched code on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The serializer lets Decompose save and restore the config stack. With handleBackButton
     * false, the system back button is not mapped to a pop of this stack.
     */
    override val stack: Value<ChildStack<*, IRootComponent.Child>> = childStack(
        source = navigation,
        serializer = Config.serializer(),
        initialConfiguration = Config.Splash,
        handleBackButton = false,
        childFactory = ChildFactory(this)
    )

    // Asks the VPN to stop and waits up to 25 s for the button state to report it as off.
    suspend fun turnOffVpnBestEffortAndWait() {
        // The off request is sent before the wait begins, so the wait only ever sees states that
        // follow the request.
        vpnFeature.turnVPNOff()
        // A null result after 25,000 ms is ignored. The call then returns normally even if the VPN
        // never reports INACTIVE or ERROR.
        withTimeoutOrNull(25_000L) {
            // first() completes on the first INACTIVE or ERROR value. The wait cannot end on any
            // other state.
            VpnStateFilterFlow(vpnFeature.vpnButtonState).first()
        }
    }

    /**
     * Maps each config to its child. LogIn and SignIn both produce an Auth child and differ only
     * in the flag: false for LogIn and true for SignIn. The when has no else branch, so any new
     * Config object needs its own branch here.
     */
    internal fun child(
        config: Config,
        childComponentContext: ComponentContext
    ): IRootComponent.Child =
        when (config) {
            is Config.Splash -> IRootComponent.Child.Splash(
                splashComponent(childComponentContext)
            )

            is Config.Onboarding -> IRootComponent.Child.Onboarding(
                onboardingComponent(childComponentContext)
            )

            is Config.LogIn -> IRootComponent.Child.Auth(
                authComponent(childComponentContext, false)
            )

            is Config.SignIn -> IRootComponent.Child.Auth(
                authComponent(childComponentContext, true)
            )

            is Config.PayWall -> IRootComponent.Child.PayWall(
                payWallComponent(childComponentContext)
            )

            is Config.Servers -> IRootComponent.Child.Servers(
                serversComponent(childComponentContext)
            )

            is Config.Main -> IRootComponent.Child.Main(
                mainComponent(childComponentContext)
            )
        }

    /**
     * The four callbacks are positional, in this order: onboarding, log-in, paywall and main. Each
     * one passes a one-element config array and a new callback object to navigate.
     */
    private fun splashComponent(componentContext: ComponentContext): ISplashComponent =
        DefaultSplashComponent(
            componentContext,
            { navigation.navigate(SplashConfigListReplacer(arrayOf(Config.Onboarding)), SplashConfigListCallback()) },
            { navigation.navigate(SplashConfigListReplacer(arrayOf(Config.LogIn)), SplashConfigListCallback()) },
            { navigation.navigate(SplashConfigListReplacer(arrayOf(Config.PayWall)), SplashConfigListCallback()) },
            { navigation.navigate(SplashConfigListReplacer(arrayOf(Config.Main)), SplashConfigListCallback()) }
        )


    /**
     * Both targets replace the stack, so back cannot return to onboarding.
     */
    private fun onboardingComponent(componentContext: ComponentContext): IOnboardingComponent =
        DefaultOnboardingComponent(
            componentContext,
            { navigation.replaceAll(Config.SignIn) },
            { navigation.replaceAll(Config.LogIn) }
        )

    /**
     * Both success paths clear the stack, so the auth screen is dropped.
     */
    private fun authComponent(componentContext: ComponentContext, signIn: Boolean): IAuthComponent =
        DefaultAuthComponent(
            componentContext,
            signIn,
            { navigation.replaceAll(Config.PayWall) },
            { navigation.replaceAll(Config.Main) },
        )

    /**
     * If PayWall was pushed over Main, replaceAll drops both entries and builds a new Main as the
     * only entry.
     */
    private fun payWallComponent(componentContext: ComponentContext): IPaywallComponent =
        DefaultPayWallComponent(
            componentContext,
            { navigation.replaceAll(Config.Main) }
        )

    /**
     * pop removes only Servers, which is always pushed over Main here, so Main shows again.
     */
    private fun serversComponent(componentContext: ComponentContext): IServersComponent =
        DefaultServersComponent(
            componentContext,
            { navigation.pop() }
        )

    private fun mainComponent(componentContext: ComponentContext): IMainComponent =
        DefaultMainComponent(
            componentContext,
            {
                // The launched job waits for the VPN, up to 25 s, before switching to LogIn. The
                // tap itself returns at once.
                scope.launch {
                    turnOffVpnBestEffortAndWait()
                    navigation.replaceAll(Config.LogIn)
                }
            },
            { navigation.push(Config.Servers) },
            { navigation.push(Config.PayWall) }
        )

    /**
     * Each config is a serializable data object, so equal configs compare equal and the stack can
     * be saved and restored.
     */
    @Serializable
    internal sealed interface Config {

        @Serializable
        data object Splash : Config

        @Serializable
        data object Onboarding : Config

        @Serializable
        data object LogIn : Config

        @Serializable
        data object SignIn : Config

        @Serializable
        data object PayWall : Config

        @Serializable
        data object Servers : Config

        @Serializable
        data object Main : Config
    }
}
