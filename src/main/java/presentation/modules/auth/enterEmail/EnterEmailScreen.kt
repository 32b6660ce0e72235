/*
 * Renders the email-entry step of authentication, with one layout for TV and another for other
 * platforms. The view model supplies the field text, whether sending is allowed and the badge
 * state through subscribed Values. Edits go back through onTextChange, and submissions go back
 * through onSubmitButtonTapped. Both layouts share one text field modifier chain that handles
 * focus, scrolling into view, a focus border and TV Enter-key handling. Two launched effects
 * request focus on entry and keep asking for the soft keyboard, and a dialog slot from the
 * component overlays an invalid-email message when it holds a child.
 */
package presentation.modules.auth.enterEmail

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import com.arkivanov.decompose.extensions.compose.subscribeAsState
import core.isTvPlatform
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import utils.openUrl
import kotlinx.coroutines.delay
import presentation.localProviders.LocalGraphicsProvider
import presentation.localProviders.LocalPlatformProvider
import presentation.modifiers.baseScreenBackground
import presentation.modifiers.focusedBorder
import presentation.modifiers.noRippleClickableDebounced
import presentation.modules.dialogs.DefaultDialogView
import presentation.theme.BottomBarTextStyle
import presentation.theme.MainTitleTextStyle
import presentation.views.Badge
import presentation.views.BadgeState
import presentation.views.BaseButton
import presentation.views.BaseTextField
import presentation.views.TvImeEffect
import utils.platformDebugLog

/**
 * Picks the TV or non-TV tree from the current platform. The local isTextFieldFocused state drives
 * the keyboard retries, the TV image, the spacing and whether the TV bottom actions appear.
 */
@Composable
fun EnterEmailScreen(
    component: IEnterEmailComponent,
    modifier: Modifier = Modifier
) {
    val platform = LocalPlatformProvider.current
    platformDebugLog("[Auth] EnterEmailScreen compose")
    val isTv = platform.isTvPlatform()
    // subscribeAsState turns each decompose Value into Compose state, so any change in the view
    // model recomposes this screen with the new text, enabled flag or badge.
    val textFieldText = component.viewModel.textFieldText.subscribeAsState().value
    val isSendButtonEnabled = component.viewModel.sendButtonState.subscribeAsState().value
    val badgeState = component.viewModel.badgeState.subscribeAsState().value
    val keyboardController = LocalSoftwareKeyboardController.current
    val dialogSlot = component.dialog.subscribeAsState().value
    // Both requesters are remembered so the same instances survive recomposition. The effects
    // below call them after the modifier chain has attached them to the field.
    val emailFieldFocusRequester = remember { FocusRequester() }
    val emailBringIntoViewRequester = remember { BringIntoViewRequester() }
    // Only the focus callback writes this flag. Both effects read it, so the keyboard retries stop
    // once the field reports focus.
    var isTextFieldFocused by remember { mutableStateOf(false) }
    // The dialog renders only while the slot has an active child. Its title and message are always
    // the invalid-email texts, whatever child the component pushed.
    dialogSlot.child?.instance?.let { child ->
        DefaultDialogView(
            title = stringResource(MR.strings.createAccountInvalidEmailTitle),
            message = stringResource(MR.strings.createAccountInvalidEmailError),
            component = child
        )
    }
    TvImeEffect(isTextFieldFocused)

    // On TV, scroll the focused field into view after a short delay.
    LaunchedEffect(isTextFieldFocused) {
        // Off TV, or when focus is lost, the effect exits without scrolling. Any focus change
        // restarts the effect and cancels a pending delay.
        if (!isTv || !isTextFieldFocused) return@LaunchedEffect
        // Because the effect is keyed on the focus flag, losing focus within these 200 ms cancels
        // the scroll.
        delay(200L)
        emailBringIntoViewRequester.bringIntoView()
    }
    // Runs once when the screen enters composition: it waits 300 ms, requests focus on the field,
    // then retries showing the keyboard.
    LaunchedEffect(Unit) {
        delay(300)
        platformDebugLog("[Auth] EnterEmail requestFocus")
        emailFieldFocusRequester.requestFocus()
        platformDebugLog(
            "[Auth] EnterEmail keyboardController.show() after requestFocus controllerNull=${keyboardController == null}"
        )
        // Up to ten attempts call show() while the field is unfocused, each followed by a wait of
        // 0, 200, 400, then 600 ms, for 4800 ms of retries in total. Once the flag turns true, the
        // remaining attempts do nothing and skip their delay. The flag is read through its state
        // delegate, so each check sees the latest value.
        repeat(10) { attempt ->
            if (!isTextFieldFocused) {
                keyboardController?.show()
                delay(attempt.coerceAtMost(3) * 200L)
            }
        }
    }

    // Determine title based on SignIn flag
    val title = if (component.signIn)
        stringResource(MR.strings.createAccountScreenTitle)
    else
        stringResource(MR.strings.signInScreenTitle)

    // Email field callbacks
    val onFocusChanged = remember(keyboardController) { { focusState: FocusState ->
        isTextFieldFocused = focusState.isFocused
        platformDebugLog("[Auth] EnterEmail focus=${focusState.isFocused}")
        if (focusState.isFocused) {
            platformDebugLog(
                "[Auth] EnterEmail keyboardController.show() onFocus controllerNull=${keyboardController == null}"
            )
            keyboardController?.show()
        }
    }}
    // Built once and passed to whichever layout is active, so both variants share focus,
    // scrolling, the 12 dp focused border and key handling. The focusRequester must be in this
    // chain for the startup effect's requestFocus call to reach the field.
    val textFieldModifier = Modifier
        .focusRequester(emailFieldFocusRequester)
        .bringIntoViewRequester(emailBringIntoViewRequester)
        .focusedBorder(isTextFieldFocused, 12.dp)
        .onFocusChanged(onFocusChanged)
        .onPreviewKeyEvent(
            remember(isTv, keyboardController) {
                { keyEvent: KeyEvent ->
                    if (isTv && keyEvent.type == KeyEventType.KeyDown &&
                        (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)
                    ) {
                        keyboardController?.show()
                        true
                    } else {
                        false
                    }
                }
            }
        )
    // Logs only the length of the new text, then hands it to the view model, which owns the
    // field's value.
    val onTextChange = remember(component) { { newText: String ->
        platformDebugLog("[Auth] EnterEmail onTextChange len=${newText.length}")
        component.viewModel.onTextChange(newText)
    }}
    // Runs on the keyboard action: it hides the keyboard first, then submits through the same view
    // model call as the send button. The action scope is ignored.
    val onDoneButtonTapped = remember(keyboardController, component) {
        { _: KeyboardActionScope ->
            keyboardController?.hide()
            platformDebugLog("[Auth] EnterEmail onDoneButtonTapped")
            component.viewModel.onSubmitButtonTapped()
        }
    }

    if (isTv) {
        Box(
            modifier = modifier
                .baseScreenBackground()
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .imePadding(),
            contentAlignment = Alignment.TopCenter,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // On TV, focusing the field grows the top gap from 40 to 72 dp and fades in the
                // 168 dp image. While unfocused, an empty 168 dp box keeps the same height, so the
                // title and field do not shift during the crossfade.
                Spacer(Modifier.height(if (isTextFieldFocused) 72.dp else 40.dp))
                Crossfade(
                    targetState = isTextFieldFocused,
                    label = "tvEmailHero",
                ) { focused ->
                    if (focused) {
                        Image(
                            painter = painterResource(MR.images.sendEmailImage),
                            contentDescription = "send email image",
                            modifier = Modifier.size(168.dp),
                        )
                    } else {
                        Box(modifier = Modifier.size(168.dp))
                    }
                }
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(bottom = if (isTextFieldFocused) 16.dp else 20.dp)
                        .padding(horizontal = 20.dp),
                    style = MainTitleTextStyle(),
                )
                EnterEmailTextField(
                    text = textFieldText,
                    hint = stringResource(MR.strings.createAccountScreenEnterEmail),
                    modifier = textFieldModifier,
                    onValueChange = onTextChange,
                    onAction = onDoneButtonTapped,
                )
                Spacer(Modifier.weight(1f))
            }

            // The bottom actions leave composition entirely while the field is focused, so on TV
            // they take neither space nor focus during typing.
            if (!isTextFieldFocused) {
                // The button is enabled only when the view model allows sending and no request is
                // loading; for example, an enabled flag of true with a LOADING badge still gives a
                // disabled button.
                EnterEmailBottomActions(
                    isTv = isTv,
                    sendEnabled = isSendButtonEnabled && badgeState != BadgeState.LOADING,
                    onClick = { component.viewModel.onSubmitButtonTapped() },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 20.dp)
                        .imePadding(),
                )
            }

            // Declared last in the Box, so the badge draws above the rest of the content.
            Badge(badgeState)
        }
    } else {
        Box(
            modifier = modifier
                .baseScreenBackground()
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center,
        ) {
            // Declared before the column, so where they overlap the column draws above the
            // actions, which stay aligned to the bottom of the scrolling Box.
            EnterEmailBottomActions(
                isTv = isTv,
                sendEnabled = isSendButtonEnabled && badgeState != BadgeState.LOADING,
                onClick = { component.viewModel.onSubmitButtonTapped() },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 20.dp)
                    .imePadding(),
            )

            // The column is centered by the Box and then shifted by the platform-provided vertical
            // offset.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = LocalGraphicsProvider.current.offsetForCenterContent),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(MR.images.sendEmailImage),
                    contentDescription = "send email image",
                    modifier = Modifier
                        .size(300.dp)
                        .padding(bottom = 70.dp)
                        .noRippleClickableDebounced { },
                )
                Text(
                    text = title,
                    modifier = Modifier
                        .padding(bottom = 24.dp)
                        .padding(horizontal = 20.dp),
                    style = MainTitleTextStyle(),
                )

                EnterEmailTextField(
                    text = textFieldText,
                    hint = stringResource(MR.strings.createAccountScreenEnterEmail),
                    modifier = textFieldModifier,
                    onValueChange = onTextChange,
                    onAction = onDoneButtonTapped,
                )

                Spacer(Modifier.height(100.dp))
            }

            Badge(badgeState)
        }
    }
}

/**
 * Thin wrapper that forwards to BaseTextField so both layouts pass the same parameters. The
 * displayed text always comes from the caller, never from local state.
 */
@Composable
private fun EnterEmailTextField(
    text: String,
    hint: String,
    modifier: Modifier,
    onValueChange: (String) -> Unit,
    onAction: (KeyboardActionScope) -> Unit,
) {
    BaseTextField(
        text = text,
        placeholderText = hint,
        onValueChanged = onValueChange,
        modifier = modifier,
        onKeyboardAction = onAction,
    )
}

/** Send button with privacy policy and terms of use links; TV uses a smaller gap between them. */
@Composable
private fun EnterEmailBottomActions(
    isTv: Boolean,
    sendEnabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BaseButton(
            text = stringResource(MR.strings.createAccountScreenSendCode),
            onClick = onClick,
            enabled = sendEnabled,
        )

        Spacer(Modifier.height(if (!isTv) 32.dp else 16.dp))

        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each link opens a fixed address through openUrl, and the debounced click modifier
            // handles taps without a ripple.
            Text(
                text = stringResource(MR.strings.privacyPolicy),
                modifier = Modifier.noRippleClickableDebounced {
                    openUrl("https://www.app.example/privacy")
                },
                style = BottomBarTextStyle(),
                textDecoration = TextDecoration.Underline
            )

            Spacer(Modifier.width(4.dp))

            Text(
                text = "|",
                style = BottomBarTextStyle()
            )

            Spacer(Modifier.width(4.dp))

            Text(
                text = stringResource(MR.strings.termsOfUse),
                modifier = Modifier.noRippleClickableDebounced {
                    openUrl("https://www.app.example/terms-of-service")
                },
                style = BottomBarTextStyle(),
                textDecoration = TextDecoration.Underline
            )
        }
    }
}
