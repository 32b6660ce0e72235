/*
 * Renders a single-line, 54 dp tall text field with a centred placeholder, no autocorrect and a
 * Done keyboard action. The field is controlled: it always shows the text parameter and sends each
 * edit to onValueChanged, so the caller must store the new value and pass it back or typing shows
 * no change. The optional onKeyboardAction serves both the Done and Send actions. The container
 * colour is the same in every state and indicator lines are transparent, so focus is visible only
 * through the cursor colour.
 */
package presentation.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource

import presentation.theme.PlaceholderTextStyle
import presentation.theme.TextFieldTextStyle

@Composable
fun BaseTextField(
    text: String,
    placeholderText: String,
    onValueChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    onKeyboardAction: (KeyboardActionScope.() -> Unit)? = null
) {
    val textFieldTextStyle = TextFieldTextStyle()

    val keyboardOptions = KeyboardOptions(
        autoCorrectEnabled = false,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done
    )

    // A null onKeyboardAction falls back to an empty lambda for both actions, so neither handler
    // is ever null.
    val keyboardActions = KeyboardActions(
        onDone = onKeyboardAction ?: {},
        onSend = onKeyboardAction ?: {}
    )

    val colors = TextFieldDefaults.colors(
        focusedContainerColor = colorResource(MR.colors.inputContainerColor),
        unfocusedContainerColor = colorResource(MR.colors.inputContainerColor),
        disabledContainerColor = colorResource(MR.colors.inputContainerColor),
        cursorColor = colorResource(MR.colors.accentColor),
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
        disabledIndicatorColor = Color.Transparent
    )
    // requiredHeight keeps 54 dp even when the parent offers less height; padding after
    // fillMaxWidth insets the field 32 dp on each side, so a 360 dp parent gives a 296 dp field.
    TextField(
        modifier = modifier
            .requiredHeight(54.dp)
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 0.dp),
        value = text,
        onValueChange = onValueChanged,
        textStyle = textFieldTextStyle,
        placeholder = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The Box and the Text both fill the width so that TextAlign.Center centres the
                // placeholder across the whole field rather than at its start.
                Text(
                    text = placeholderText,
                    textAlign = TextAlign.Center,
                    style = PlaceholderTextStyle(),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = true,
        colors = colors
    )
}
