/*
 * Holds an Xray configuration as serializable data and encodes it to JSON text or bytes with the
 * shared json instance.
 */
package core.managers.vpnManager.models

import io.ktor.utils.io.core.toByteArray
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class XrayModel(
    val inbounds: List<Inbound>,
    val outbounds: List<Outbound>,
    val log: LogConfig = LogConfig(),
    val routing: RoutingConfig? = null,
    val dns : JsonElement? = null
) {
    /**
     * Produces the same JSON as encodeToString, then converts it with Ktor's toByteArray, which
     * uses UTF-8 by default.
     */
    fun toByteArray(): ByteArray{
        return json.encodeToString(serializer(), this).toByteArray()
    }

    fun encodeToString() : String{
        return json.encodeToString(serializer(), this)
    }
}
