package presentation.modules.mainVPNButton

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

class RouteDialogItemContent4(
    internal val displayedItems: List<RoutingDomain>,
    internal val routingEnabled: Boolean,
    internal val items: List<RoutingDomain>,
    internal val onItemsChange: (List<RoutingDomain>) -> Unit,
    internal val sharedManager: SharedManager
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int
        // Bits 0x6 describe scope. If neither bit is set, the composer is asked, and 4 (changed)
        // or 2 (same) is recorded.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Bits 0x30 do the same for index: 32 if changed, 16 if same.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the composer is skipping and the masked bits equal 146
        // (0x92). This requires scope recorded as 2 and index as 16, with bit 0 clear.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321, dirty, -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // index selects from displayedItems, but both callbacks edit items, matching by domain
            // and type rather than by position.
            val domain = displayedItems[index]
            composer.startReplaceGroup(-1816715117)
            val enabled = routingEnabled
            val toggleChanged = composer.changedInstance(items) or composer.changed(domain) or
                composer.changed(onItemsChange) or composer.changedInstance(sharedManager)
            // The callback is rebuilt only when items, domain, onItemsChange or sharedManager
            // change, so RouteItemCard keeps the same instance across recompositions.
            var onToggle = composer.rememberedValue()
            if (toggleChanged || onToggle === Composer.Empty) {
                onToggle = RouteDomainEnableLambda6(items, onItemsChange, sharedManager, domain)
                composer.updateRememberedValue(onToggle)
            }
            val onToggleChange = onToggle as (Boolean) -> Unit
            val removeChanged = composer.changedInstance(items) or composer.changed(domain) or
                composer.changed(onItemsChange) or composer.changedInstance(sharedManager)
            // Remembered slots are read in call order. Swapping this block with the toggle block
            // would hand each callback the other's slot.
            var onRemove = composer.rememberedValue()
            if (removeChanged || onRemove === Composer.Empty) {
                onRemove = RouteDomainRemoveLambda6(items, onItemsChange, sharedManager, domain)
                composer.updateRememberedValue(onRemove)
            }
            RouteItemCard(domain, enabled, onToggleChange, onRemove as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
