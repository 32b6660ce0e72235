/*
 * Picks the screen composable for the main stack's active child by matching its instance type, and
 * hands that screen the child's component.
 */
package presentation.navigation.main

import androidx.compose.runtime.Composable
import com.arkivanov.decompose.Child
import presentation.modules.mainVPNButton.MainVPNButtonScreen
import presentation.modules.settings.SettingsScreen

/**
 * The lambda lives in an object field, so every use passes the same instance instead of a new one.
 */
internal object MainScreenParts {
    /**
     * Renders the active child. The when is exhaustive over the sealed Child, so a new child type
     * needs a screen here.
     */
    val childContent: @Composable (Child.Created<*, IMainComponent.Child>) -> Unit =
        { child: Child.Created<*, IMainComponent.Child> ->
            when (val instance = child.instance) {
                is IMainComponent.Child.MainVPNButton -> MainVPNButtonScreen(instance.component)
                is IMainComponent.Child.Settings -> SettingsScreen(instance.component)
            }
        }
}
