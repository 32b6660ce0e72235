/*
 * Renders the main navigation stack full screen. A box with the screen background, padded inside
 * the system bars, hosts Decompose's Children. Children shows the active child of the component's
 * stack, cross-fades between children when the stack changes, and draws each one through
 * MainScreenParts.childContent.
 */
package presentation.navigation.main

import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.fade
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation
import presentation.modifiers.baseScreenBackground

/**
 * Duration in milliseconds passed to tween, so each screen change fades over 250 ms.
 */
private const val ANIMATION_DURATION = 250

@Composable
fun MainScreen(
    component: IMainComponent,
    modifier: Modifier = Modifier
) {
    // Modifiers apply in order, so baseScreenBackground and fillMaxSize act on the whole box
    // before the system-bar padding shrinks the area given to the children.
    Box(
        modifier = modifier
            .baseScreenBackground()
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.TopStart
    ) {
        Children(
            stack = component.stack,
            animation = stackAnimation(animator = fade(animationSpec = tween(ANIMATION_DURATION))),
            content = MainScreenParts.childContent,
        )
    }
}
