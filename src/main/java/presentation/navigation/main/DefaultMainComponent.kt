/*
 * Hosts a two-screen stack that switches between the VPN button screen and the settings screen.
 * Taps from the interface and callbacks handed to each child all route through one
 * StackNavigation, which reorders entries so the chosen screen is on top. The stack starts on the
 * button screen, and its configurations are serialized so it can be saved and restored. Logout,
 * server and subscription callbacks come from the owner and pass straight through to the children.
 */
package presentation.navigation.main

import com.arkivanov.decompose.ComponentContext
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.router.stack.StackNavigation
import com.arkivanov.decompose.router.stack.childStack
import com.arkivanov.decompose.value.Value
import kotlinx.serialization.Serializable
import presentation.modules.mainVPNButton.DefaultMainVPNButtonComponent
import presentation.modules.mainVPNButton.IMainVPNButtonComponent
import presentation.modules.settings.DefaultSettingsComponent
import presentation.modules.settings.ISettingsComponent

public class DefaultMainComponent(
    componentContext: ComponentContext,
    private val onLogOut: () -> Unit,
    private val onOpenServers: () -> Unit,
    private val onNeedSubscribe: () -> Unit
) : IMainComponent, ComponentContext by componentContext {
    private val navigation: StackNavigation<Config> = StackNavigation<Config>()

    /**
     * With handleBackButton false, the system back button does not pop this stack, so leaving
     * settings relies on the child's own callback.
     */
    public override val stack: Value<ChildStack<*, IMainComponent.Child>> = childStack(
        source = navigation,
        serializer = Config.serializer(),
        initialConfiguration = Config.MainVPNButton,
        handleBackButton = false,
        childFactory = ::child
    )

    /**
     * Filtering first keeps at most one button entry: from [MainVPNButton, Settings] the result is
     * [Settings, MainVPNButton], with Settings kept below rather than removed.
     */
    override fun onHomeTapped() {
        navigation.navigate(transformer = { stack: List<Config> ->
            // Move the configuration to the top, dropping any entry of the same class
            val filteredStack = stack.filter { it::class != Config.MainVPNButton::class }
            filteredStack + Config.MainVPNButton
        }, onComplete = { _, _ ->
        })
    }

    /**
     * From [MainVPNButton] the result is [MainVPNButton, Settings]; tapping again yields the same
     * list, so repeated taps never stack duplicates.
     */
    override fun onSettingsTapped() {
        navigation.navigate(transformer = { stack: List<Config> ->
            // Move the configuration to the top, dropping any entry of the same class
            val filteredStack = stack.filter { it::class != Config.Settings::class }
            filteredStack + Config.Settings
        }, onComplete = { _, _ ->
        })
    }

    /**
     * childStack calls this for each entry it builds, passing a context tied to that entry's
     * lifecycle; the when is exhaustive over the sealed Config.
     */
    internal fun child(config: Config, childComponentContext: ComponentContext):
            IMainComponent.Child = when (config) {
        is Config.MainVPNButton -> IMainComponent.Child.MainVPNButton(mainVPNButtonComponent(childComponentContext))
        is Config.Settings -> IMainComponent.Child.Settings(settingsComponent(childComponentContext))
    }

    /**
     * openSettings feeds back into this same stack, while the other callbacks leave it to the
     * owner.
     */
    private fun mainVPNButtonComponent(componentContext: ComponentContext): IMainVPNButtonComponent =
        DefaultMainVPNButtonComponent(
            componentContext = componentContext,
            onNeedSubscribe = onNeedSubscribe,
            onForceLogOut = onLogOut,
            onOpenServers = onOpenServers,
            openSettings = { onSettingsTapped() },
        )

    /**
     * Going back reorders to the button screen through onHomeTapped instead of popping the top
     * entry.
     */
    private fun settingsComponent(componentContext: ComponentContext): ISettingsComponent =
        DefaultSettingsComponent(
            componentContext = componentContext,
            onLogOut = onLogOut,
            navigateBackFromSettings = { onHomeTapped() },
        )

    /**
     * Every variant must stay serializable, because the stack is saved and restored through
     * Config.serializer().
     */
    @Serializable
    sealed interface Config {
        @Serializable
        data object MainVPNButton : Config

        @Serializable
        data object Settings : Config
    }
}
