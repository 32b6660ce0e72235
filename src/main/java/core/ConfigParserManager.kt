/*
 * Turns a share link into an XrayModel with one proxy outbound, and does so only for links whose
 * scheme maps to VLESS. parseConfiguration takes the text before "://", maps it onto ProtocolType
 * through the JSON decoder and passes the parsed URL to parseVlessConfig. That method reads the
 * user part and the query parameters, percent-decodes some of them with a local UTF-8 decoder, and
 * picks one transport block from the type parameter.
 */
package core

import core.managers.vpnManager.models.Inbound
import core.managers.vpnManager.models.Outbound
import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.Settings
import core.managers.vpnManager.models.StreamSettings
import core.managers.vpnManager.models.User
import core.managers.vpnManager.models.Vnext
import core.managers.vpnManager.models.XHTTPSettings
import core.managers.vpnManager.models.XrayModel
import io.ktor.http.Url
import kotlinx.serialization.json.Json

class ConfigParserManager {
    companion object {
        const val ENCODE_TYPE = "UTF-8"

        /**
         * PROXY tags the built outbound and NONE is the encryption used when a link gives none.
         */
        const val DIRECT = "direct"
        const val PROXY = "proxy"
        const val NONE = "none"
    }

    /**
     * Wraps the text in quotes so the JSON decoder reads it as a string and matches it by serial
     * name to a value of T; a null input becomes the quoted text null, and any mismatch returns
     * null.
     */
    private inline fun <reified T> parseStringToEnum(input: String?): T? {
        return try {
            Json.decodeFromString<T>(string = "\"$input\"")
        } catch (e: Exception) {
            null // Return null if parsing fails
        }
    }

    /**
     * When "://" is absent the first part is the whole link, which then fails enum parsing unless
     * it equals a serial name.
     */
    private fun splitProtocol(link: String): String? {
        return try {
            link.split("://").firstOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /** Decodes a percent-encoded string, its escapes as UTF-8 bytes. '+' are decoded as spaces. */
    private fun percentDecode(input: String): String {
        if (input.isEmpty()) return input
        val out = java.io.ByteArrayOutputStream(input.length)
        var i = 0
        while (i < input.length) {
            val c = input[i]
            when {
                c == '+' -> {
                    out.write(' '.code)
                    i++
                }

                // Needs two more chars after '%'; a trailing "%" or "%4" falls to the else branch
                // and is kept literally.
                c == '%' && i + 2 < input.length -> {
                    val hex = input.substring(i + 1, i + 3)
                    // Two hex digits give one raw byte; a pair that isn't hex, as in "%zz", keeps
                    // the '%' and resumes at the next char.
                    val code = hex.toIntOrNull(16)
                    if (code != null) {
                        // Each escape is one byte, e.g. "%2F" gives '/' and "%D0%B9" gives 'й'.
                        out.write(code)
                        i += 3
                    } else {
                        out.write(c.code)
                        i++
                    }
                }

                else -> {
                    // A character outside the BMP takes two chars, written as one.
                    val n = Character.charCount(input.codePointAt(i))
                    out.write(input.substring(i, i + n).toByteArray(Charsets.UTF_8))
                    i += n
                }
            }
        }
        // Decoding all bytes at once lets multi-byte escapes join into one character.
        return out.toString(ENCODE_TYPE)
    }

    /**
     * Parses the URL before checking the scheme; only a VLESS scheme gives a model, any other
     * gives null.
     */
    fun parseConfiguration(configLink: String): XrayModel? {
        val uri = Url(configLink)

        val protocol = parseStringToEnum<ProtocolType>(splitProtocol(configLink))

        return if (protocol != null && protocol == ProtocolType.VLESS) {
            parseVlessConfig(uri, protocol)
        } else null

    }

    private fun parseVlessConfig(uri: Url, protocol: ProtocolType): XrayModel {
        // Only text before the first ':' is used; an '@' in it splits off a second value, passed
        // as the user's email.
        val userInfo = uri.user?.split(':')?.first()?.split("@")
        // E.g. "abc@mail" gives id abc and email mail, "abc" gives id abc and no email, and
        // "a@b@c" gives id a and no email.
        val userId = if (userInfo != null && userInfo.size == 2) userInfo[0] else userInfo?.get(0)
        val email = if (userInfo != null && userInfo.size == 2) userInfo[1] else null

        val address = uri.host
        val port = uri.port
        // Values stay encoded here; an item without '=' maps its whole text to itself, as "b" to
        // "b", and a repeated key keeps its last value.
        val params =
            uri.encodedQuery.split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        // Missing or unknown security and fp values fall back to NONE and FIREFOX.
        val security = parseStringToEnum<StreamSettings.Security>(params["security"])
            ?: StreamSettings.Security.NONE
        val fingerprint = parseStringToEnum<StreamSettings.Fingerprint>(params["fp"])
            ?: StreamSettings.Fingerprint.FIREFOX
        // pbk and sid are used as given, while sni, spx and flow are percent-decoded.
        val serverName = params["sni"]?.let { percentDecode(it) }.orEmpty()
        val publicKey = params["pbk"].orEmpty()
        val shortIds = params["sid"].orEmpty()
        val spiderX = params["spx"]?.let { percentDecode(it) }.orEmpty()
        val flow = params["flow"]?.let { percentDecode(it) }
        val encryption = params["encryption"] ?: NONE
        // Lowercased and trimmed, so " WS" picks the ws branch; a missing or unknown type gives
        // tcp.
        val type = params["type"]?.lowercase()?.trim()

        val rawHostParam = params["host"]?.takeIf { it.isNotBlank() }
        val hostList = rawHostParam?.let { listOf(percentDecode(it)) } ?: emptyList()

        // Blank after decoding also means root, so path=%20 yields "/".
        val rawPath = params["path"] ?: "/"
        val pathDecoded = percentDecode(rawPath)
        val finalPath = pathDecoded.ifBlank { "/" }

        val realityParams = StreamSettings.RealitySettings(
            fingerprint = fingerprint,
            serverName = serverName,
            publicKey = publicKey,
            shortId = shortIds,
            spiderX = spiderX
        )

        val stream = when (type) {
            "ws" -> {
                // A Host header is set only when a non-blank host parameter was given.
                StreamSettings(
                    network = "ws",
                    security = security,
                    realitySettings = realityParams,
                    wsSettings = StreamSettings.WSSettings(
                        path = finalPath,
                        headers = if (hostList.isNotEmpty()) mapOf("Host" to hostList.first()) else mapOf()
                    )
                )
            }

            "grpc" -> {
                val serviceNameDecoded = params["serviceName"]?.let { percentDecode(it) }.orEmpty()
                StreamSettings(
                    network = "grpc",
                    security = security,
                    realitySettings = realityParams,
                    grpcSettings = StreamSettings.GRPCSettings(
                        serviceName = serviceNameDecoded
                    )
                )
            }

            "xhttp", "splithttp", "http" -> {
                // All three type names become xhttp; a blank or missing mode becomes auto.
                val mode = params["mode"]?.takeIf { it.isNotBlank() }?.let { percentDecode(it) } ?: "auto"
                StreamSettings(
                    network = "xhttp",
                    security = security,
                    realitySettings = realityParams,
                    xhttpSettings = XHTTPSettings(
                        host = hostList.firstOrNull().orEmpty(),
                        path = finalPath,
                        mode = mode
                    )
                )
            }

            "quic" -> {
                StreamSettings(
                    network = "quic",
                    security = security,
                    realitySettings = realityParams,
                    quicSettings = StreamSettings.QUICSettings()
                )
            }

            "kcp" -> {
                StreamSettings(
                    network = "kcp",
                    security = security,
                    realitySettings = realityParams,
                    kcpSettings = StreamSettings.KCPSettings()
                )
            }

            else -> {
                StreamSettings(
                    network = "tcp",
                    security = security,
                    realitySettings = realityParams
                )
            }
        }

        // One default Inbound and one outbound tagged PROXY; User takes its fields by position, so
        // this order must match its constructor.
        return XrayModel(
            inbounds = listOf(
                Inbound()
            ),
            outbounds = listOf(
                Outbound(
                    protocol = protocol,
                    settings = Settings(
                        vnext = arrayListOf(
                            Vnext(
                                port = port,
                                users = arrayListOf(
                                    User(email, flow, encryption, userId)
                                ),
                                address = address
                            )
                        )
                    ),
                    streamSettings = stream,
                    tag = PROXY
                )
            )
        )
    }
}
