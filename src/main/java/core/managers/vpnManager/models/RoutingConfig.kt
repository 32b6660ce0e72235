/*
 * Serializable routing settings: a domain strategy, defaulting to AsIs, and a rule list, empty by
 * default.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable

@Serializable
data class RoutingConfig(
    val domainStrategy: String = "AsIs",
    val rules: List<RoutingRule> = emptyList(),
)
