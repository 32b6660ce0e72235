/*
 * Defines what a UI needs from the main screen: observe the stack, draw each entry by its Child
 * type, and report home and settings taps.
 */
package presentation.navigation.main

import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value
import presentation.modules.mainVPNButton.IMainVPNButtonComponent
import presentation.modules.settings.ISettingsComponent

public interface IMainComponent {
    public val stack: Value<ChildStack<*, Child>>

    public fun onHomeTapped()

    public fun onSettingsTapped()

    /**
     * Each variant wraps one screen's component, so a when over Child picks the view.
     */
    public sealed class Child {
        public class MainVPNButton(public val component: IMainVPNButtonComponent) : Child()

        public class Settings(public val component: ISettingsComponent) : Child()
    }
}
