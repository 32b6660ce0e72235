/*
 * Renders an onboarding flow: a horizontally swiped pager, a back button that fades in and out
 * when the view model says so, and a bottom area with progress, a next/launch button and a login
 * link. The pager state holds the current page. Every page change is pushed into
 * component.viewModel, and reaching the final page notifies the component. Both back and forward
 * navigation run as animated pager scrolls, launched on a coroutine scope tied to this
 * composition. OnboardingPage lays out one page's image, title and subtitle, with sizes adjusted
 * for TV.
 */
package presentation.modules.onboarding

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp

import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState

import core.isDebug

import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource

import kotlinx.coroutines.launch

import presentation.localProviders.LocalGraphicsProvider
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.noRippleClickableDebounced
import presentation.navigation.root.isTv
import presentation.theme.BottomBarTextStyle
import presentation.theme.MainTitleTextStyle
import presentation.theme.SubtitleTextStyle
import presentation.theme.correctForTv
import presentation.views.BaseButton
import presentation.views.NavBarButton
import presentation.views.ProgressBar

@Composable
fun OnboardingScreen(component: IOnboardingComponent, modifier: Modifier = Modifier) {
    val isBackButtonVisible by component.viewModel.isBackButtonVisible().subscribeAsState()
    // The page count is read from the view model through the lambda, so the pager follows the view
    // model's value rather than a fixed number.
    val pagerState = rememberPagerState { component.viewModel.pageCount }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on currentPage, so this block reruns on every page change, whether from a swipe or a
    // button. With pageCount 3, landing on page 2 calls onLastPage right away, before the button
    // is pressed.
    LaunchedEffect(pagerState.currentPage) {
        component.viewModel.updateCurrentPage(pagerState.currentPage)

        if (pagerState.currentPage == component.viewModel.pageCount - 1) {
            component.onLastPage()
        }
    }
    Box(
        modifier = modifier
            .baseScreenBackground()
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.Center
    ) {
        // Setting beyondViewportPageCount to pageCount keeps every page composed while it is off
        // screen.
        HorizontalPager(
            state = pagerState,
            beyondViewportPageCount = component.viewModel.pageCount,
            modifier = Modifier
                .offset(y = LocalGraphicsProvider.current.offsetForCenterContent)
                .noRippleClickableDebounced {
                    // Only in debug builds does tapping anywhere on the pager go straight to
                    // login.
                    if (isDebug()) {
                        component.onLoginButtonTapped()
                    }
                },
            pageContent = onboardingPagerContent,
        )

        // Crossfade animates the back button between shown and hidden as isBackButtonVisible
        // changes.
        Crossfade(
            targetState = isBackButtonVisible,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 24.dp, top = 16.dp)
        ) { visible ->
            if (visible) {
                val painter = painterResource(MR.images.backButton)
                NavBarButton(
                    painter = painter,
                    onClick = {
                        coroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
                    }
                )
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ProgressBar(pagerState.currentPage)
            Spacer(modifier = Modifier.height(correctForTv(32.dp)))

            // Uses a fixed threshold of 2, not pageCount. Pages 0 and 1 show the next label, and
            // page 2 and later show the launch label.
            val buttonText = if (pagerState.currentPage < 2) {
                stringResource(MR.strings.onboardingScreenNextButton)
            } else {
                stringResource(MR.strings.onboardingScreenLaunchButton)
            }
            BaseButton(
                text = buttonText,
                onClick = {
                    if (pagerState.currentPage == component.viewModel.pageCount - 1) {
                        component.onLastPage()
                    } else {
                        coroutineScope.launch {
                            pagerState.animateScrollToPage(pagerState.currentPage + 1)
                        }
                    }
                },
            )

            Spacer(modifier = Modifier.height(correctForTv(32.dp)))
            // The whole row, not only its text, is the tap target for login.
            Row(
                modifier = Modifier
                    .noRippleClickableDebounced { component.onLoginButtonTapped() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Applies BottomBarTextStyle as the default for the text that loginSectionContent
                // emits.
                ProvideTextStyle(BottomBarTextStyle(), loginSectionContent)
            }
        }
    }
}

/**
 * Stateless layout for one page. It has a fixed image size, and its bottom padding reserves room
 * for the overlaid bottom section of OnboardingScreen.
 */
@Composable
fun OnboardingPage(
    painter: Painter,
    title: String,
    subtitle: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = correctForTv(100.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The padding comes after size, so it falls inside the 300 dp box. On a phone this leaves
        // 300 − 70 = 230 dp of height for the drawn image.
        Image(
            painter = painter,
            contentDescription = "onboarding image",
            modifier = Modifier
                .size(correctForTv(300.dp))
                .padding(bottom = if (isTv()) 30.dp else 70.dp)
        )

        Text(
            text = title,
            style = MainTitleTextStyle(),
            modifier = Modifier.padding(bottom = correctForTv(24.dp)),
        )

        Text(
            text = subtitle,
            style = SubtitleTextStyle(),
        )
    }
}
