/*
 * Serializable outbound entry that toByteArray renders as JSON bytes.
 */
package core.managers.vpnManager.models

import io.ktor.utils.io.core.toByteArray
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class Outbound(
    var protocol: ProtocolType,
    val settings: Settings = Settings(),
    var streamSettings: StreamSettings? = null,
    var tag: String?,
) {
    /**
     * Uses the default Json, which leaves out fields still at their defaults, so unset settings
     * and a null streamSettings are not written.
     */
    fun toByteArray(): ByteArray {
        return Json.encodeToString(this).toByteArray()
    }
}
