/*
 * Stores composable content as lambda values so callers can pass them as slots: three forward a
 * caller-supplied modifier to an indicator, and one picks a badge for each BadgeState.
 */
package presentation.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal val loadingIndicatorContent: @Composable (Modifier) -> Unit = { contentModifier ->
    LoadingIndicator(modifier = contentModifier)
}

internal val successIndicatorContent: @Composable (Modifier) -> Unit = { contentModifier ->
    SuccessIndicator(contentModifier)
}

internal val errorIndicatorContent: @Composable (Modifier) -> Unit = { contentModifier ->
    ErrorIndicator(contentModifier)
}

/**
 * The when must stay exhaustive over BadgeState; NONE emits nothing, so no badge takes up layout
 * space.
 */
internal val badgeStateContent: @Composable (BadgeState) -> Unit = { localBadgeState ->
    when (localBadgeState) {
        BadgeState.NONE -> {}
        BadgeState.LOADING -> LoadingBadge()
        BadgeState.SUCCESS -> SuccessBadge()
        BadgeState.ERROR -> ErrorBadge()
    }
}
