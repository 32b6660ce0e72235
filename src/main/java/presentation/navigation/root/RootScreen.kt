/*
 * Builds the app's root Compose screen inside AppTheme and shows whichever child the root
 * component's navigation stack currently holds, with a fade between children. On each composition
 * it sets the global platform flags from LocalPlatformProvider, and on Android and iOS it
 * registers push-token storage. Toast text reaches a shared snackbar host from two sources:
 * ShowToast events on KotlinBus, and any descendant calling the lambda supplied through
 * LocalToast. ShowRuRoutingAutoEnabledToast events go to a second host instead. Both hosts are
 * drawn only while the Main child is shown.
 */
package presentation.navigation.root

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation

import core.Injector
import core.PlatformType
import core.isDebug

import dev.icerock.moko.resources.compose.stringResource

import features.pushFeature.PushNotificationManager

import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

import presentation.localProviders.LocalPlatformProvider
import presentation.modifiers.baseScreenBackground
import presentation.modules.onboarding.OnboardingScreen
import presentation.modules.paywall.PayWallScreen
import presentation.modules.servers.ServersScreen
import presentation.modules.splash.SplashScreen
import presentation.navigation.auth.AuthScreen
import presentation.navigation.main.MainScreen
import presentation.theme.AppTheme
import presentation.views.SnackBarCustom
import presentation.views.SnackBarRoutingAutoEnabled

import utils.events.KotlinBus
import utils.events.ShowRuRoutingAutoEnabledToast
import utils.events.ShowToast
import utils.preferences.SharedManager

/**
 * These flags are written on every composition of RootScreen, so code that reads them before
 * RootScreen first composes sees false.
 */
var isAndroid: Boolean = false
var isIOS: Boolean = false
var isDesktop: Boolean = false
var isTv: Boolean = false
var isMobile: Boolean = false

@Composable
fun RootScreen(rootComponent: IRootComponent) = AppTheme {
    // Scope tied to RootScreen's composition, so snackbar coroutines launched from it are
    // cancelled when the screen leaves composition.
    val coroutine = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val routingAutoEnabledSnackBarHostState = remember { SnackbarHostState() }
    val routingAutoRussiaEnabledToastMessage = stringResource(MR.strings.routingAutoRussiaToast)
    // Keyed on the scope, so LocalToast keeps providing the same lambda instance across
    // recompositions. Each call launches its own coroutine, and SnackbarHostState shows queued
    // messages one after another.
    val toast: (String) -> Unit = remember(coroutine) {
        { message: String ->
            coroutine.launch {
                snackbarHostState.showSnackbar(
                    message = message,
                    duration = SnackbarDuration.Short
                )
            }
        }
    }

    // Keyed on the resolved localized string, so a change of that text restarts the effect and
    // subscribes again with the new message captured.
    LaunchedEffect(routingAutoRussiaEnabledToastMessage) {
        KotlinBus.subscribe {
            // Event types other than these two are ignored.
            when (it) {
                is ShowToast -> {
                    toast.invoke(it.message)
                }
                is ShowRuRoutingAutoEnabledToast -> {
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in a
                    // separate coroutine rather than blocking the event handler for the Long
                    // duration.
                    coroutine.launch {
                        routingAutoEnabledSnackBarHostState.showSnackbar(
                            message = routingAutoRussiaEnabledToastMessage,
                            duration = SnackbarDuration.Long
                        )
                    }
                }
            }
        }
    }

    if (isDebug()) {
        // Once per composition of this screen, not on every recomposition.
        LaunchedEffect(Unit) { Napier.base(DebugAntilog()) }
    }

    // For example, PlatformType.TV sets only isTv, which leaves isMobile false, so push listening
    // below is skipped.
    val platformType = LocalPlatformProvider.current.platformType
    isAndroid =  platformType == PlatformType.Android
    isIOS = platformType == PlatformType.IOS
    isDesktop = platformType == PlatformType.Desktop
    isTv = platformType == PlatformType.TV
    isMobile = isIOS || isAndroid

    if (isMobile) {
       listenPushNotifications()
    }

    // Descendants read LocalToast to post messages into the same host that ShowToast bus events
    // use.
    CompositionLocalProvider(
        LocalToast provides toast
    ) {

        Children(
            stack = rootComponent.stack,
            animation = stackAnimation(fade()),
            modifier = Modifier
                .baseScreenBackground()
                .windowInsetsPadding(WindowInsets.statusBars),

        ) {
            // Splash is the only child composed without a statusBarsPadding modifier.
            when (val child = it.instance) {
                is IRootComponent.Child.Splash -> SplashScreen(child.component)
                is IRootComponent.Child.Onboarding -> OnboardingScreen(child.component, modifier = Modifier.statusBarsPadding())
                is IRootComponent.Child.Auth -> AuthScreen(child.component, modifier = Modifier.statusBarsPadding())
                is IRootComponent.Child.PayWall -> PayWallScreen(child.component, modifier = Modifier.statusBarsPadding())
                is IRootComponent.Child.Servers -> ServersScreen(child.component, modifier = Modifier.statusBarsPadding())
                is IRootComponent.Child.Main ->
                    Box(modifier = Modifier.fillMaxSize()) {
                        // Main is wrapped in a Box so that both snackbar hosts overlay it. Only
                        // this branch draws them.
                        MainScreen(
                            component = child.component,
                            modifier = Modifier.statusBarsPadding()
                        )

                        // General toasts are shown at the bottom, spanning the full width inside a
                        // 15dp margin.
                        SnackBarCustom(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .fillMaxWidth()
                                .padding(15.dp),
                            snackBarHostState = snackbarHostState
                        )
                        // Routing-auto messages are shown at the top, 44dp down, so they are kept
                        // apart from the bottom toasts.
                        SnackBarRoutingAutoEnabled(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp)
                                .padding(top = 44.dp),
                            snackBarHostState = routingAutoEnabledSnackBarHostState
                        )
                    }
            }
        }
    }
}

@Composable
fun listenPushNotifications() {
    val sharedManager = Injector.core.get<SharedManager>()
    val pushNotificationManager = PushNotificationManager()
    // Each token reported by the manager overwrites the stored pushToken.
    pushNotificationManager.addTokenListener { token ->
        sharedManager.pushToken = token
    }
}

/**
 * The default is a no-op lambda, so a toast requested outside the provider is silently dropped.
 * Because this local is static, changing the provided value recomposes the whole subtree, which is
 * why RootScreen remembers the lambda.
 */
val LocalToast: ProvidableCompositionLocal<(String) -> Unit> = staticCompositionLocalOf { { _: String -> } }
