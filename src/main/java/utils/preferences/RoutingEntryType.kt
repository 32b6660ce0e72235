/*
 * Serializable kind tag for a routing entry, either DOMAIN or ZONE.
 */
package utils.preferences

import kotlinx.serialization.Serializable

@Serializable
enum class RoutingEntryType {
  DOMAIN,
  ZONE
}
