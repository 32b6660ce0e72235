/*
 * Serializable routing entry holding a domain string; it is enabled and typed DOMAIN unless told
 * otherwise.
 */
package utils.preferences

import kotlinx.serialization.Serializable

@Serializable
data class RoutingDomain(
  val domain: String,
  val enabled: Boolean = true,
  val type: RoutingEntryType = RoutingEntryType.DOMAIN,
)
