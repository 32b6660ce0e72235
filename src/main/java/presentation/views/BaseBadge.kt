/*
 * Draws small status badges: a 60 dp white rounded square, with its corner radius from the
 * graphics local, centring a 35 dp spinner, green check or red cross. Each public badge function
 * hands its content to the private BaseBadge, which calls that content with the sized modifier.
 * Badge picks one of them from a BadgeState and crossfades when the state changes.
 */
package presentation.views

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Done
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import presentation.localProviders.LocalGraphicsProvider

@Composable
private fun BaseBadge(
    modifier: Modifier = Modifier,
    content: @Composable (Modifier) -> Unit
) {
    val graphics = LocalGraphicsProvider.current
    Box(
        modifier
            .size(60.dp)
            .background(color = Color.White, shape = RoundedCornerShape(graphics.cornerRadius)),
        contentAlignment = Alignment.Center
    ) {
        // Content gets a fresh Modifier sized to 35 dp, not the caller's modifier, which only
        // affects the outer box.
        content(Modifier.size(35.dp))
    }
}

@Composable
fun LoadingBadge(modifier: Modifier = Modifier) {
    BaseBadge(modifier) {
        CircularProgressIndicator(it, strokeWidth = 2.dp)
    }
}


@Composable
fun SuccessBadge(modifier: Modifier = Modifier) {
    BaseBadge(modifier) {
        Icon(
            Icons.Default.Done,
            "",
            it,
            tint = Color(0xFF4BB543)
        )
    }
}

@Composable
fun ErrorBadge(modifier: Modifier = Modifier) {
    BaseBadge(modifier) {
        Icon(
            Icons.Default.Clear,
            "",
            it,
            tint = Color(0xFFFC100D)
        )
    }
}

@Composable
fun Badge(state: BadgeState) {
    // Crossfade animates from the old state's content to the new one's; for NONE the new content
    // is empty, so the previous badge just fades out.
    Crossfade(state) {
        when(it){
            BadgeState.LOADING -> LoadingBadge()
            BadgeState.SUCCESS -> SuccessBadge()
            BadgeState.ERROR -> ErrorBadge()
            BadgeState.NONE -> {}
        }
    }
}
