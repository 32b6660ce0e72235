/*
 * A callable object that deletes one routing rule from the captured list, then passes the rest to
 * the UI before saving it.
 */
package presentation.modules.mainVPNButton

import utils.preferences.RoutingDomain
import utils.preferences.SharedManager

/**
 * As in the enable lambda, site's enabled flag is not used for matching.
 */
internal class RouteDomainRemoveLambda(
    internal val items: List<RoutingDomain>,
    internal val onItemsChange: (List<RoutingDomain>) -> Unit,
    internal val sharedManager: SharedManager,
    internal val site: RoutingDomain
) : () -> Unit {

    // Drops every entry matching the site's domain and type
    override fun invoke() {
        // Every duplicate with the same domain and type is removed. An empty result is still
        // passed on and saved.
        val remaining = items.filterNot { domain ->
            domain.domain == site.domain && domain.type == site.type
        }
        onItemsChange(remaining)
        sharedManager.routingDomains = remaining
    }
}
