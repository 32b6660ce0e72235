/*
 * Keeps image composables as lambda values for slots that require a receiver scope: one fills a
 * box when loading fails and ignores the Throwable, the other fills animated visibility content.
 */
package presentation.views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.app.resources.MR
import dev.icerock.moko.resources.compose.painterResource

// Fallback shown when the image fails to load
internal val imageFailureContent: @Composable BoxScope.(Throwable) -> Unit = {
    Image(painter = painterResource(MR.images.rocket), contentDescription = null)
}

/**
 * The receiver scope goes unused, so the image takes whatever enter and exit transitions the
 * enclosing AnimatedVisibility applies.
 */
internal val serversCheckedContent: @Composable AnimatedVisibilityScope.() -> Unit = {
    Image(painter = painterResource(MR.images.servers_checked), contentDescription = null)
}
