/*
 * A callable object that toggles one routing rule: it rewrites the captured list with the new
 * enabled flag, then passes the result to the UI and saves it.
 */
package presentation.modules.mainVPNButton

import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

/**
 * site is matched by domain and type alone, so its own enabled value plays no part in matching.
 */
internal class RouteDomainEnableLambda(
    internal val items: List<RoutingDomain>,
    internal val onItemsChange: (List<RoutingDomain>) -> Unit,
    internal val sharedManager: SharedManager,
    internal val site: RoutingDomain
) : (Boolean) -> Unit {

    // Sets the enabled flag on every entry matching the site's domain and type
    override fun invoke(enabled: Boolean) {
        // map keeps the list's order and size, and entries that do not match stay the same
        // instances.
        val updated = items.map { domain ->
            if (domain.domain == site.domain && domain.type == site.type) {
                // Only the enabled value changes. Entries with the same domain but a different
                // type stay as they are.
                domain.copy(enabled = enabled)
            } else {
                domain
            }
        }
        // The same list goes to the UI callback and then to storage, so both hold the same result.
        onItemsChange(updated)
        sharedManager.routingDomains = updated
    }
}
