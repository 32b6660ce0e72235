/*
 * Holds one local listener entry serialized to JSON; the defaults describe a SOCKS listener on
 * loopback port 10808 without authentication, carrying UDP and traffic sniffing.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Inbound(
    var listen: String = "127.0.0.1",
    var port: Int = 10808,
    var protocol: String = "socks",
    var tag: String = "socks5",
    var settings: Settings = Settings(),
    var sniffing: Sniffing = Sniffing()
) {

    /**
     * The default Json omits properties left at their default values, so an unchanged Inbound
     * encodes to {}; the text is returned as UTF-8 bytes.
     */
    fun toByteArray(): ByteArray {
        return Json.encodeToString(serializer(), this).toByteArray()
    }

    @Serializable
    data class Settings(
        var udp: Boolean = true,
        var auth: String = "noauth",
        var level: Int = 8,
        var network: String = "tcp,udp"
    )

    @Serializable
    data class Sniffing(
        var enabled: Boolean = true,
        var destOverride: List<String> = listOf("http", "tls", "quic"),
        var metadataOnly: Boolean = false,
        var routeOnly: Boolean = true
    )
}
