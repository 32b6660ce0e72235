/*
 * Encoded as the lower-case @SerialName strings, so JSON holds "vless", never "VLESS".
 */
package core.managers.vpnManager.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Xray outbound protocols, under their Xray names.
 */
@Serializable
enum class ProtocolType {
    @SerialName("vless")
    VLESS,

    @SerialName("freedom")
    FREEDOM,

    @SerialName("blackhole")
    BLACKHOLE,

    @SerialName("dns")
    DNS,
}
