/*
 * Acts as an interaction source that swallows every interaction, so anything listening for
 * presses, such as an indication, never receives one.
 */
package presentation.modifiers

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

internal class NoRippleInteractionSource : MutableInteractionSource {
    override val interactions: Flow<Interaction> = emptyFlow()

    override suspend fun emit(interaction: Interaction) {}

    /**
     * Reports success without keeping the interaction, so callers never retry or suspend.
     */
    override fun tryEmit(interaction: Interaction): Boolean = true
}
