/*
 * Waits 120 ms, then jumps listState to searchFieldListIndex without animation. It must be called
 * from a coroutine.
 */
package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal suspend fun scrollToSearchField(
    listState: LazyListState,
    searchFieldListIndex: Int,
) {
    delay(120)
    listState.scrollToItem(searchFieldListIndex)
}
