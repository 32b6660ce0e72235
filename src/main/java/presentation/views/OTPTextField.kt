/*
 * Renders a one-time-code input as a hidden BasicTextField with transparent text and cursor, laid
 * over a row of otpLength boxes that draw the digits. The caller owns the code string: edits go
 * out through onTextChange and come back as otpText, so the field never holds text of its own.
 * Each box shows its digit, and the first empty box shows a blinking accent cursor. Tapping a box
 * focuses the field and opens the keyboard, and long-pressing toggles a paste button that reads
 * the clipboard and either submits the code or calls onCopyError.
 */
package presentation.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.stringResource

import presentation.localProviders.LocalGraphicsProvider
import presentation.theme.OTPTextFieldTextStyle
import presentation.theme.PasteCodeTextStyle

/**
 * Full length in milliseconds of one forward pass of the cursor colour animation, from transparent
 * to accent.
 */
private const val BLINKING_CURSOR_DURATION = 600
/**
 * Milliseconds at the end of each forward pass spent fading in; the first 600 - 300 = 300 ms stay
 * transparent.
 */
private const val BLINKING_CURSOR_DELAY = 300

@Composable
fun OtpTextField(
    focusRequester: FocusRequester,
    otpText: String,
    onTextChange: (String) -> Unit,
    onCopyError: () -> Unit,
    modifier: Modifier = Modifier,
    otpLength: Int,
) {
    val clipboardManager = LocalClipboardManager.current
    var showPasteButton by remember {
        mutableStateOf(false)
    }
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The value is rebuilt from otpText on every composition with the selection at the end, so
        // the caret can't be moved into the middle. An edit shows only after the caller feeds the
        // new text back as otpText.
        BasicTextField(
            value = TextFieldValue(otpText, selection = TextRange(otpText.length)),
            onValueChange = {
                if (it.text.length <= otpLength && it.text != otpText) {
                    // Edits longer than otpLength are dropped whole, not cut down, and edits that
                    // leave the text unchanged are ignored. With otpLength 4 and "12", typing 3
                    // sends "123", but a keyboard paste of "12345" sends nothing. Typed text is
                    // checked only for length here, not for digits.
                    onTextChange(it.text)
                }
            },
            modifier = Modifier.focusRequester(focusRequester),
            textStyle = TextStyle(color = Color.Transparent),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            cursorBrush = SolidColor(Color.Transparent),
            decorationBox = {
                CompositionLocalProvider(
                    LocalTextSelectionColors provides TextSelectionColors(
                        backgroundColor = Color.Transparent,
                        handleColor = Color.Transparent
                    )
                ) {
                    // The real input stays invisible; the digits are drawn by CharView below
                    Box(modifier = Modifier.drawWithContent { }) {
                        // it() is the real text field. The empty drawWithContent block keeps it
                        // from drawing, but it stays in the layout, so it can still take focus and
                        // keyboard input.
                        it()
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    // Box i shows otpText[i]. A box is built for every position whether it is
                    // filled or not.
                    repeat(otpLength) { index ->
                        val interactionSource = remember { MutableInteractionSource() }
                        // Each box remembers its own interaction source by its position inside
                        // repeat. With indication set to null, a tap or long-press shows no
                        // ripple. A second long-press hides the paste button again.
                        CharView(
                            index = index,
                            otpText = otpText,
                            modifier = Modifier
                                .clip(RoundedCornerShape(LocalGraphicsProvider.current.cornerRadius))
                                .combinedClickable(
                                    interactionSource = interactionSource,
                                    indication = null,
                                    onClick = {
                                        focusRequester.requestFocus()
                                        softwareKeyboardController?.show()
                                    },
                                    onLongClick = {
                                        showPasteButton = !showPasteButton
                                    }
                                )

                        )
                        // Spacers go only between boxes. For otpLength 4 that is 3 spacers, so the
                        // row is 4 × 48 + 3 × 20 = 252 dp wide.
                        if (index < otpLength - 1) {
                            Spacer(modifier = Modifier.width(20.dp))
                        }
                    }
                }
            }
        )
        // Pasting does not hide the button. It stays visible until another long-press on a box.
        AnimatedVisibility(visible = showPasteButton) {
            val pasteInteractionSource = remember { MutableInteractionSource() }
            Row(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .clickable(
                        interactionSource = pasteInteractionSource,
                        indication = ripple(),
                        onClick = {
                            clipboardManager.getText()?.text?.let {
                                // Clipboard text is passed on only when it is exactly otpLength
                                // characters that parse as an Int; other text, or an empty
                                // clipboard, calls onCopyError.
                                if (it.length == otpLength && it.toIntOrNull() != null) {
                                    // The pasted code goes straight to the caller and skips the
                                    // onValueChange filter. The length check just above is what
                                    // limits it to otpLength.
                                    onTextChange.invoke(it)
                                } else {
                                    onCopyError.invoke()
                                }
                            } ?: onCopyError.invoke()
                        }
                    )
                    .padding(4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(MR.strings.verificationScreenPasteFromClipboard),
                    style = PasteCodeTextStyle()
                )
            }
        }
    }
}

/**
 * Draws one fixed-size box for position index, with its digit or nothing, and the cursor when this
 * is the next position to fill.
 */
@Composable
private fun CharView(
    index: Int,
    otpText: String,
    modifier: Modifier = Modifier,
) {
    // Positions at or past the current length show an empty string, so a short or empty otpText
    // leaves the later boxes blank.
    val char = when {
        index >= otpText.length -> ""
        else -> otpText[index].toString()
    }
    // The cursor sits on the first empty slot. With otpText "12", only index 2 gets it. When all
    // otpLength positions are filled, no index matches and no cursor shows.
    val isFocused = otpText.length == index
    Box(
        modifier = modifier
            .requiredHeight(60.dp)
            .width(48.dp)
            .background(
                color = colorResource(MR.colors.inputContainerColor),
                shape = RoundedCornerShape(LocalGraphicsProvider.current.cornerRadius)
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(text = char, color = colorResource(MR.colors.mainTextColor), style = OTPTextFieldTextStyle())
        // The cursor is drawn centred in the same box and pushed 15 dp down by its own offset, so
        // it sits below where the digit is drawn.
        BlinkingCursorBox(
            visible = isFocused,
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
private fun BlinkingCursorBox(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    // The transition runs even when visible is false. Visibility only picks which colour is
    // painted.
    val infiniteTransition = rememberInfiniteTransition()

    val accentColor = colorResource(MR.colors.accentColor)
    // The animation starts transparent and holds there until 300 ms. It then fades linearly to the
    // accent colour at 600 ms. Reverse mode plays this backwards, so each blink holds about 600 ms
    // transparent in total, split across the ends of two passes, around a 300 ms fade in and a 300
    // ms fade out.
    val cursorColor by infiniteTransition.animateColor(
        initialValue = Color.Transparent,
        targetValue = accentColor,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                this.durationMillis = BLINKING_CURSOR_DURATION
                Color.Transparent at (BLINKING_CURSOR_DURATION - BLINKING_CURSOR_DELAY) using LinearEasing
            }, repeatMode = RepeatMode.Reverse
        )
    )

    Box(
        modifier = modifier
            .height(2.dp)
            .width(16.dp)
            .offset(y = 15.dp)
            .background(
                color = if (visible) cursorColor else Color.Transparent,
                shape = RoundedCornerShape(2.dp)
            )
    )
}
