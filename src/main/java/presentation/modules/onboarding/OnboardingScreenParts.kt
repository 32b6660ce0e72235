/*
 * Provides composable content for the onboarding pager and its login prompt. The pager lambda maps
 * each page index to an image, title and subtitle from shared resources, so it must get indices
 * within the view model's pageCount of four.
 */
package presentation.modules.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

/**
 * Indices 0 to 2 are content pages and 3 is the empty page, which matches pageCount 4. Any other
 * index, such as 4 or -1, throws IllegalStateException through error.
 */
internal val onboardingPagerContent: @Composable PagerScope.(Int) -> Unit =
    {
        when (it) {
            0 -> OnboardingPage(
                painterResource(MR.images.firstOnboardingImage),
                stringResource(MR.strings.onboardingScreen1Title),
                stringResource(MR.strings.onboardingScreen1Subtitle)
            )

            1 -> OnboardingPage(
                painterResource(MR.images.secondOnboardingImage),
                stringResource(MR.strings.onboardingScreen2Title),
                stringResource(MR.strings.onboardingScreen2Subtitle)
            )

            2 -> OnboardingPage(
                painterResource(MR.images.thirdOnboardingImage),
                stringResource(MR.strings.onboardingScreen3Title),
                stringResource(MR.strings.onboardingScreen3Subtitle)
            )

            // Empty trailing page; reaching it hands over to the next screen
            3 -> Box(modifier = Modifier.fillMaxSize())

            else -> error("Unknown page")
        }
    }



/**
 * Emits two Text items 2 dp apart and has no layout of its own, so the caller's row or column
 * arranges them.
 */
internal val loginSectionContent: @Composable (() -> Unit) =
    {
        Text(text = stringResource(MR.strings.onboardingScreenLoginQuestion))
        Spacer(modifier = Modifier.width(2.dp))
        Text(text = stringResource(MR.strings.onboardingScreenLoginButton),
            textDecoration = TextDecoration.Underline
        )
    }
