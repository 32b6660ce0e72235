package com.brivoFen.gagarin.utils

import core.managers.vpnManager.models.Inbound
import core.managers.vpnManager.models.Outbound
import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.Settings
import core.managers.vpnManager.models.StreamSettings
import core.managers.vpnManager.models.User
import core.managers.vpnManager.models.Vnext
import core.managers.vpnManager.models.XrayModel
import kotlinx.serialization.json.Json
import java.net.URI
import java.net.URLDecoder

private val json = Json {
    ignoreUnknownKeys = true
}

// Decodes an enum value from its serialized name; returns null when it cannot be decoded
private inline fun <reified T> enumJson(value: String?): T? {
    // Quoting the value lets it match the enum's serial names. An unknown name lands in the catch
    // and yields null.
    return try { Json.decodeFromString("\"${value}\"") }
    catch (_: Exception) {null}
}

/**
 * Builds one VLESS outbound tagged "proxy" with REALITY settings. The URI must carry user info and
 * a query, as both are read without null checks.
 */
fun parseVlessUri(uriString: String): XrayModel {
    val uri = URI(uriString)

    val type = ProtocolType.VLESS

    // 1. Парсинг авторизации (UUID и email)
    val authSplit = uri.userInfo.split(':').first().split("@")
    // Only text before the first ':' is used. Without '@' all of it is the UUID and the
    // placeholder email applies.
    val (uuid, email) = if (authSplit.size == 2) authSplit[0] to authSplit[1] else authSplit[0] to "unknown@example.com"

    // 2. Парсинг сервера и порта
    val address = uri.host
    // -1 when the URI gives no port.
    val port = uri.port

    // 3. Парсинг параметров запроса (Query params)
    // Превращаем строку query в Map
    val params = uri.query.split("&")
        .associate { it.substringBefore("=") to it.substringAfter("=") }

    // Duplicate query keys keep the last pair. A pair without '=' maps its name to itself.
    val security = enumJson<StreamSettings.Security>(params["security"]) ?: StreamSettings.Security.NONE
    val fingerprint = enumJson<StreamSettings.Fingerprint>(params["fp"]) ?: StreamSettings.Fingerprint.FIREFOX

    val sni = params["sni"] ?: ""
    val publicKey = params["pbk"] ?: ""
    val shortId = params["sid"] ?: ""
    // Only spx is percent-decoded, e.g. "%2F" becomes "/". Other values stay as written.
    val spiderX = params["spx"]?.let {
        URLDecoder.decode(it, "UTF-8")
    } ?: ""
    // Unlike the other fields, flow stays null when absent.
    val flow = params["flow"]
    val encryption = params["encryption"] ?: "none"

    val inbounds = listOf(Inbound())
    val outbounds = listOf(Outbound(
        type = type,
        settings = Settings(
            vnext = arrayListOf(
                Vnext(
                    port = port,
                    user = arrayListOf(
                        User(
                            flow = flow,
                            encryption = encryption,
                            id = uuid
                        )
                    ),
                    address = address
                )
            )
        ),
        streamSettings = StreamSettings(
            security = security,
            realitySettings = StreamSettings.RealitySettings(
                fingerprint = fingerprint,
                serverName = sni,
                publicKey = publicKey,
                shortId = shortId,
                spiderX = spiderX
            )
        ),
        tag = "proxy",
    ))

    return XrayModel(
        inbounds = inbounds,
        outbounds = outbounds
    )
}
