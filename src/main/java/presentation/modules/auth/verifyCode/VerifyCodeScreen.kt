/*
 * Composable screen for entering a verification code. It subscribes to the component's view model
 * values (entered text, badge, resend-enabled flag, timer text) and renders them, sending edits,
 * errors and resend taps back to the view model. Focus handling runs in order: the OTP field asks
 * for focus once after 300 ms, its focus state drives TvImeEffect, and tapping the background
 * clears focus. When the typed text reaches CODE_LENGTH characters, the software keyboard is
 * hidden.
 */
package presentation.modules.auth.verifyCode

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import core.isDebug
import core.isTvPlatform
import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.delay
import presentation.localProviders.localGraphicsProvider
import presentation.localProviders.localPlatformProvider
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.noRippleClickableDebounced
import presentation.theme.MainTitleTextStyle
import presentation.theme.SendCodeAgainTextStyle
import presentation.theme.SubtitleTextStyle
import presentation.theme.correctForTv
import presentation.views.Badge
import presentation.views.OtpTextField
import presentation.views.TvImeEffect

@Composable
fun VerifyCodeScreen(component: IVerifyCodeComponent, modifier: Modifier = Modifier) {
    val platform = localPlatformProvider.current
    val tvPlatform = platform.isTvPlatform()
    // subscribeAsState turns each view model Value into Compose State, so a change there
    // recomposes only the readers of that value.
    val textFieldText = component.viewModel.textFieldText.subscribeAsState()
    val badgeState = component.viewModel.badgeState.subscribeAsState()

    val sendAgainButtonState = component.viewModel.sendAgainButtonState.subscribeAsState()
    val timerValue = component.viewModel.timerValue.subscribeAsState()
    val focusManager = LocalFocusManager.current

    // remember keeps one FocusRequester across recompositions. A new requester each time would not
    // be the one attached to OtpTextField.
    val requester = remember { FocusRequester() }
    val controller = LocalSoftwareKeyboardController.current

    // Set from onFocusChanged on the OTP field and passed to TvImeEffect on every recomposition.
    val isFocused = remember { mutableStateOf(false) }

    TvImeEffect(isFocused.value)

    // Keyed on Unit, so it runs once each time the screen enters composition. It is cancelled if
    // the screen leaves during the 300 ms delay, and then no focus request is made.
    LaunchedEffect(Unit) {
        delay(300)
        requester.requestFocus()
    }

    // clearFocus(true) forces focus off the OTP field, which flips isFocused to false through
    // onFocusChanged.
    Box(
        modifier = modifier
            .fillMaxSize()
            .baseScreenBackground()
            .noRippleClickableDebounced { focusManager.clearFocus(true) },
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .offset(y = localGraphicsProvider.current.offsetForCenterContent)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // On TV the image size passes through correctForTv and the bottom padding is 30 dp
            // rather than 70 dp.
            Image(
                painter = painterResource(MR.images.enterPinCodeImage),
                contentDescription = "send email image",
                modifier = Modifier
                    .size(correctForTv(300.dp))
                    .padding(bottom = if (tvPlatform) 30.dp else 70.dp)
                    // In debug builds, tapping the image fills in a test code
                    .noRippleClickableDebounced {
                        if (isDebug()) {
                            component.viewModel.updateTextFieldText("1111")
                        }
                    }
            )
            Text(
                stringResource(MR.strings.verificationScreenTitle),
                modifier = Modifier.padding(bottom = 24.dp),
                style = SubtitleTextStyle()
            )

            // Arguments are positional: focus requester, current text, change handler, error
            // handler, modifier, code length.
            OtpTextField(
                requester,
                textFieldText.value,
                {
                    component.viewModel.updateTextFieldText(it)
                    // Only the exact length hides the keyboard; the ?. call does nothing when no
                    // keyboard controller is available.
                    if (it.length == CODE_LENGTH) {
                        controller?.hide()
                    }
                },
                {
                    // When this fires is decided inside OtpTextField; the screen only forwards it
                    // to showError.
                    component.viewModel.showError()
                },
                Modifier.onFocusChanged {
                    isFocused.value = it.isFocused
                },
                component.viewModel.codeLength
            )

            // imePadding lifts the hint above the on-screen keyboard while it is shown.
            Text(
                stringResource(MR.strings.verificationScreenSpamHint),
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 20.dp)
                    .align(Alignment.CenterHorizontally)
                    .imePadding(),
                style = SubtitleTextStyle()
            )

            Spacer(modifier = Modifier.height(correctForTv(100.dp)))
        }
        // A later child of the Box, pinned to its bottom edge, so it is drawn over the centered
        // column where they overlap.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                timerValue.value,
                style = MainTitleTextStyle(),
            )

            Spacer(modifier = Modifier.height(4.dp))

            // The color shows sendAgainButtonState: accent when true, placeholder color when
            // false. The click always calls sendCodeAgain, so any refusal while disabled happens
            // in the view model.
            Text(
                stringResource(MR.strings.verificationScreenSendAgain),
                modifier = Modifier
                    .noRippleClickableDebounced(onClick = component.viewModel::sendCodeAgain),
                style = SendCodeAgainTextStyle(),
                color = if (sendAgainButtonState.value) colorResource(MR.colors.accentColor)
                else colorResource(MR.colors.textFieldPlaceholderColor)
            )
        }
        // Drawn last in the Box, so the badge sits on top of both columns.
        Badge(badgeState.value)
    }
}
