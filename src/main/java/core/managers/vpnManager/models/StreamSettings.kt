/*
 * Models the stream transport and security block of a JSON proxy configuration as
 * kotlinx.serialization classes. The outer class holds a network name, a Security mode and one
 * optional settings block per transport. The nested classes and enums describe each block's
 * fields, and SerialName fixes the lowercase JSON strings the enums read and write. Which block
 * applies follows from network; this class does not check that match.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Opt-in is needed because EncodeDefault and JsonNames are experimental API. EncodeDefault NEVER
 * drops a null transport block from the output even when the Json instance encodes defaults.
 * realitySettings has no such annotation, so whether it is written follows the Json setting.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class StreamSettings(
    val network: String? = "tcp",
    val security: Security = Security.NONE,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val tlsSettings: TLSSettings? = null,
    val realitySettings: RealitySettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val tcpSettings: TCPSettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val kcpSettings: KCPSettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val wsSettings: WSSettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val httpSettings: HTTPSettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val quicSettings: QUICSettings? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val grpcSettings: GRPCSettings? = null,
    // Older configs name this block "splithttpSettings"
    @JsonNames("splithttpSettings") val xhttpSettings: XHTTPSettings? = null
) {
    /**
     * An absent alpn decodes to all three ALPN entries, so a bare TLS block offers http/1.1, h2
     * and h3 in declaration order. It also uses the chrome fingerprint and an empty serverName.
     */
    @Serializable
    data class TLSSettings(
        val serverName: String = "",
        val allowInsecure: Boolean = false,
        val alpn: Set<ALPN> = ALPN.entries.toSet(),
        val fingerprint: Fingerprint = Fingerprint.CHROME
    )

    @Serializable
    enum class ALPN {
        @SerialName("http/1.1")
        HTTP1_1, @SerialName("h2")
        H2, @SerialName("h3")
        H3
    }

    @Serializable
    enum class Fingerprint {
        @SerialName("chrome")
        CHROME,

        @SerialName("firefox")
        FIREFOX,

        @SerialName("safari")
        SAFARI,

        @SerialName("ios")
        IOS,

        @SerialName("android")
        ANDROID,

        @SerialName("edge")
        EDGE,

        /**
         * A Kotlin identifier cannot start with a digit, so the constant takes an underscore while
         * its JSON form stays "360".
         */
        @SerialName("360")
        _360,

        @SerialName("qq")
        QQ,

        @SerialName("random")
        RANDOM,

        @SerialName("randomized")
        RANDOMIZED
    }

    /**
     * Defaults give a header whose type is none, so an empty TCP block decodes without error.
     */
    @Serializable
    data class TCPSettings(
        val header: Header = Header()
    ) {
        @Serializable
        data class Header(
            val type: HeaderType = HeaderType.NONE
        )
    }

    /**
     * Every string defaults to empty, so missing keys decode to blanks rather than failing.
     */
    @Serializable
    data class RealitySettings(
        val show: Boolean = false,
        val fingerprint: Fingerprint = Fingerprint.CHROME,
        val serverName: String = "",
        val publicKey: String = "",
        val shortId: String = "",
        val spiderX: String = ""
    )

    /**
     * These numbers are used only when a field is absent from the JSON. Decoding an empty KCP
     * block gives mtu 1350 and tti 20.
     */
    @Serializable
    data class KCPSettings(
        val header: Header = Header(),
        val mtu: Int = 1350,
        val tti: Int = 20,
        val uplinkCapacity: Int = 5,
        val downlinkCapacity: Int = 20,
        val congestion: Boolean = false,
        val readBufferSize: Int = 1,
        val writeBufferSize: Int = 1,
        val seed: String? = null
    ) {
        @Serializable
        data class Header(
            val type: HeaderType = HeaderType.NONE
        )
    }

    @Serializable
    data class WSSettings(
        val path: String = "/",
        val headers: Map<String, String> = mapOf()
    )

    @Serializable
    data class HTTPSettings(
        val host: List<String> = listOf(),
        val path: String = "/"
    )

    /**
     * Defaults are no encryption with an empty key.
     */
    @Serializable
    data class QUICSettings(
        val header: Header = Header(),
        val security: Encryption = Encryption.NONE,
        val key: String = ""
    ) {
        @Serializable
        data class Header(
            val type: HeaderType = HeaderType.NONE
        )
    }

    @Serializable
    data class GRPCSettings(
        val serviceName: String = "",
        val multiMode: Boolean = false
    )

    @Serializable
    enum class Security {
        @SerialName("none")
        NONE, @SerialName("tls")
        TLS, @SerialName("reality")
        REALITY
    }

    @Serializable
    enum class HeaderType {
        @SerialName("none")
        NONE, @SerialName("srtp")
        SRTP, @SerialName("utp")
        UTP, @SerialName("wechat-video")
        WECHAT_VIDEO, @SerialName("dtls")
        DTLS, @SerialName("wireguard")
        WIREGUARD
    }

    @Serializable
    enum class Encryption {
        @SerialName("aes-128-gcm")
        AES_128_GCM, @SerialName("chacha20-poly1305")
        CHACHA20_POLY1305, @SerialName("auto")
        AUTO, @SerialName("none")
        NONE, @SerialName("zero")
        ZERO;

        /**
         * Lists of the choices valid in each context. quic leaves out AUTO and ZERO, so it offers
         * three of the five constants, while vmess offers all five.
         */
        companion object {
            val vmess = listOf(CHACHA20_POLY1305, AES_128_GCM, AUTO, NONE, ZERO)
            val quic = listOf(CHACHA20_POLY1305, AES_128_GCM, NONE)
        }
    }
}
