package presentation.modules.auth.enterEmail

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.resources.MR
import dev.icerock.moko.resources.compose.painterResource

/**
 * When small is true, the image is 88dp with 12dp bottom padding, and otherwise 140dp with 16dp.
 * Padding comes after size, so it takes room inside the box: the small image is drawn in 88×76dp.
 */
val sendEmailImage: @Composable (Boolean) -> Unit = { small: Boolean ->
    Image(
        painter = painterResource(MR.images.sendEmailImage),
        contentDescription = "send email image",
        modifier = Modifier
            .size(if (small) 88.dp else 140.dp)
            .padding(bottom = if (small) 12.dp else 16.dp)
    )
}
