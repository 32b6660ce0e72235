/*
 * Renders the sign-in flow. A Decompose child stack, taken from the component, slides between the
 * email-entry and code-verification screens. A back button fades in over the top-left corner. The
 * child being composed sets showBackButton, a remembered flag that the Crossfade reads. The button
 * sends clicks to component.onBackButtonPress.
 */
package presentation.navigation.auth

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.slide
import com.arkivanov.decompose.extensions.compose.stack.animation.stackAnimation
import dev.icerock.moko.resources.compose.painterResource
import presentation.modules.auth.enterEmail.EnterEmailScreen
import presentation.modules.auth.verifyCode.VerifyCodeScreen
import presentation.views.NavBarButton

@Composable
fun AuthScreen(
    component: IAuthComponent,
    modifier: Modifier = Modifier
) {

    // Starts false, so no back button appears before the first child composes; remember keeps it
    // across recompositions.
    var showBackButton by remember { mutableStateOf(false) }


    // The Box draws the back button over the child screens, and systemBarsPadding keeps both clear
    // of the system bars.
    Box(modifier = modifier.fillMaxSize().systemBarsPadding()) {

        Children(
            stack = component.stack,
            animation = stackAnimation(slide())
        ) {
            when (val child = it.instance) {
                is IAuthComponent.Child.EnterEmail -> {
                    EnterEmailScreen(child.component)
                    // The flag is set as a side effect of composing the child, so it follows
                    // whichever child was composed last.
                    showBackButton = false
                }

                is IAuthComponent.Child.VerifyCode -> {
                    VerifyCodeScreen(child.component)
                    showBackButton = true
                }
            }
        }

        Crossfade(
            targetState = showBackButton,
            modifier = Modifier.align(Alignment.TopStart).padding(
                start = 24.dp,
                top = 16.dp
            )
        ) {
            // When the state is false this slot draws nothing, so the button fades out instead of
            // vanishing at once.
            if (it) NavBarButton(
                painter = painterResource(MR.images.backButton),
                onClick = component::onBackButtonPress
            )
        }
    }

}
