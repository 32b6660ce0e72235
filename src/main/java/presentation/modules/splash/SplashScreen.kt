/*
 * Draws the splash screen: a centred circular logo on mobile, and a plain background box
 * elsewhere. The component argument is not read.
 */
package presentation.modules.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import presentation.modifiers.baseScreenBackground
import presentation.navigation.root.isMobile

@Composable
fun SplashScreen(
    component: ISplashComponent,
    modifier: Modifier = Modifier
) {
    // isMobile() picks the layout. Both branches start from the caller's modifier and fill all
    // available space.
    if (isMobile()) {
        Box(
            modifier = modifier
                .background(colorResource(MR.colors.backgroundColor))
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The logo is sized to a 300dp square before clipping, so CircleShape crops it to a
            // 300dp circle.
            Image(
                painterResource(MR.images.logo),
                contentDescription = "Splash image",
                modifier = Modifier.size(300.dp).clip(
                    CircleShape
                )
            )
        }
    }else{
        // Shows only the shared background modifier, with no content.
        Box(
            modifier = modifier.baseScreenBackground().fillMaxSize())
    }
}
