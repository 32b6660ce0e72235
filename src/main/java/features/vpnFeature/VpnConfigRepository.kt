/*
 * Fetches one server's Xray configuration over HTTP and removes "geosite:" domain entries from its
 * DNS servers at the JSON-tree level. It then decodes the text into XrayModel and replaces all
 * inbounds with a single inbound built from Inbound defaults. If the raw text cannot be parsed as
 * JSON, it goes on to decoding unchanged. All work runs on Dispatchers.IO inside runCatching, so
 * network, sanitizing and decoding errors are logged and returned as a failed Result.
 */
package features.vpnFeature

import core.constants.ApiRoutes
import core.managers.vpnManager.models.Inbound
import core.managers.vpnManager.models.XrayModel
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class VpnConfigRepository(private val httpClient: HttpClient) : IVpnConfigRepository {
    private val json = Json { 
        ignoreUnknownKeys = true 
        encodeDefaults = true
    }

    /**
     * Any parse or encode exception returns the raw text as is, so a malformed body only fails
     * later, when the model is decoded.
     */
    private fun sanitizeBackendConfigJson(raw: String): String {
        return try {
            val root = json.parseToJsonElement(raw)
            val newRoot = sanitizeDnsServers(root)
            json.encodeToString(JsonElement.serializer(), newRoot)
        } catch (e: Exception) {
            raw
        }
    }

    // Drops "geosite:" entries from dns.servers[].domains.
    private fun sanitizeDnsServers(root: JsonElement): JsonElement {
        // A root that is not an object, a missing or non-object "dns", or a "servers" value that
        // is not an array leaves the tree untouched.
        if (root !is JsonObject) return root
        val dns = root["dns"] as? JsonObject ?: return root
        val servers = dns["servers"] as? JsonArray ?: return root

        val sanitizedServers: List<JsonElement> = servers.map { serverElem ->
            if (serverElem !is JsonObject) return@map serverElem
            val domains = serverElem["domains"] as? JsonArray ?: return@map serverElem

            // Only string primitives are tested, after trimming and lowercasing, so " GeoSite:cn "
            // is dropped while numbers and nested objects are kept.
            val filtered = domains.filterNot { de ->
                val s = (de as? JsonPrimitive)
                    ?.takeIf { it.isString }
                    ?.content
                    ?.trim()
                    ?.lowercase()
                    ?: return@filterNot false
                s.startsWith("geosite:")
            }

            if (filtered.isEmpty()) {
                // Remove domains field entirely if empty
                JsonObject(serverElem.filterKeys { it != "domains" })
            } else {
                JsonObject(serverElem.filterKeys { it != "domains" } + ("domains" to JsonArray(filtered)))
            }
        }

        // Rebuilding through filterKeys plus a new pair keeps every other key and moves the
        // replaced key to the end.
        val newDns = JsonObject(dns.filterKeys { it != "servers" } + ("servers" to JsonArray(sanitizedServers)))
        return JsonObject(root.filterKeys { it != "dns" } + ("dns" to newDns))
    }

    override suspend fun getXrayConfiguration(serverId: String): Result<XrayModel> = withContext(Dispatchers.IO) {
        runCatching {
            val response = httpClient.get(ApiRoutes.GetConfig(serverId))
            val raw = response.body<String>()
            
            val sanitizedRaw = sanitizeBackendConfigJson(raw)
            val config = json.decodeFromString<XrayModel>(sanitizedRaw)

            // Keep a single inbound, taking listen/port from the backend's SOCKS inbound when valid.
            val inboundTemplate = Inbound()
            
            // Matches protocol ignoring case and surrounding spaces; only the first such inbound
            // is used.
            val socksInbound = config.inbounds.firstOrNull { ib ->
                ib.protocol.trim().lowercase() == "socks"
            }
            
            val socksListen = inboundTemplate.listen.takeIf { it.isNotBlank() }
            val socksPort = inboundTemplate.port
            val backendSocksListen = socksInbound?.listen?.takeIf { it.isNotBlank() }
            // A port outside 1..65535, such as 0, counts as absent, so the template port is used
            // instead.
            val backendSocksPort = socksInbound?.port?.takeIf { it in 1..65535 }
            
            val sanitized = config.copy(
                inbounds = listOf(
                    inboundTemplate.copy(
                        listen = backendSocksListen ?: socksListen ?: "127.0.0.1",
                        port = backendSocksPort ?: socksPort
                    )
                )
            )
            // Only lengths are logged, never the configuration content.
            println("[VpnConfigRepository] Original config: ${raw.length} chars")
            if (sanitizedRaw != raw) {
                println("[VpnConfigRepository] Sanitized backend config (removed unsupported rules for client runtime): ${sanitizedRaw.length} chars")
            }
            // The result is encoded again only to report its length.
            println("[VpnConfigRepository] Result config: ${json.encodeToString(XrayModel.serializer(), sanitized).length} chars")
            sanitized
        }.onFailure { e ->
            println(
                "[VpnConfigRepository] Failed to load/decode config for serverId=$serverId: " +
                    "${e::class.simpleName}: ${e.message}"
            )
        }
    }
}
