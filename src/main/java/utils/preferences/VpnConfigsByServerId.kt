/*
 * Serializable holder mapping server id strings to XrayModel configs, empty by default.
 */
package utils.preferences

import core.managers.vpnManager.models.XrayModel
import kotlinx.serialization.Serializable

@Serializable
data class VpnConfigsByServerId(
    val byServerId: Map<String, XrayModel> = emptyMap(),
)
