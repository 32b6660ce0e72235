/*
 * Shows an alert dialog for an IDialogComponent with the given title and message. The component's
 * flags choose the look and behaviour: isDangerous colours the OK text with the log-out colour and
 * turns off dismissal by back press or outside tap, and withCancelButton adds a cancel button. A
 * dismiss request, when the dialog properties allow one, and a cancel tap both call
 * onDismissTapped, while OK calls onOkButtonTapped, so the parent decides whether the dialog
 * closes.
 */
package presentation.modules.dialogs

import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.app.resources.MR

import dev.icerock.moko.resources.compose.colorResource
import dev.icerock.moko.resources.compose.stringResource

import presentation.theme.DialogOkButtonTextStyle
import presentation.theme.DialogTitleTextStyle
import presentation.theme.SubtitleTextStyle

@Composable
fun DefaultDialogView(
    title: String,
    message: String,
    component: IDialogComponent
) {
    // Width is fixed at 300 dp, and the container uses the navigation-bar button colour resource.
    AlertDialog(
        onDismissRequest = component::onDismissTapped,
        confirmButton = {
            TextButton(
                onClick = component::onOkButtonTapped
            ) {
                Text(
                    text = stringResource(MR.strings.okDialogButton),
                    style = DialogOkButtonTextStyle(
                        color = if (component.isDangerous) {
                            colorResource(MR.colors.logOutIconColor)
                        } else {
                            colorResource(MR.colors.mainTextColor)
                        }
                    )
                )
            }
        },
        modifier = Modifier.width(300.dp),
        dismissButton = {
            if (component.withCancelButton) {
                TextButton(onClick = component::onDismissTapped) {
                    Text(text = stringResource(MR.strings.cancelDialogButton))
                }
            }
        },
        title = {
            Text(
                text = title,
                style = DialogTitleTextStyle()
            )
        },
        text = {
            Text(
                style = SubtitleTextStyle(
                    textAlign = TextAlign.Left
                ),
                text = message
            )
        },
        containerColor = colorResource(MR.colors.navBarButtonContainerColor),
        properties = DialogProperties(
            dismissOnBackPress = !component.isDangerous,
            dismissOnClickOutside = !component.isDangerous
        )
    )
}
