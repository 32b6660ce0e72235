/*
 * Paints the receiver with the shared background colour from the app's resource colours, for use
 * on full screens.
 */
package presentation.modifiers

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.app.resources.MR
import dev.icerock.moko.resources.compose.colorResource

@Composable
fun Modifier.baseScreenBackground(): Modifier {
    return this.background(colorResource(MR.colors.backgroundColor))
}
