/*
 * Groups helpers for number parsing, DNS server lists read from a multi-process MMKV store, IP
 * address checks, asset access and IDs, plus a parser that turns a VLESS share URI into an
 * XrayModel. DNS lists are cached per key for one minute in two concurrent maps that share the
 * same keys. IP checks are memoized in a third map that is emptied when it reaches 1000 entries,
 * and clearCaches resets all three maps. The store is opened lazily once, and if opening fails
 * each DNS getter falls back to its defaults.
 */
package com.brivoFen.gagarin.utils

import android.content.Context
import android.os.LocaleList
import android.util.Base64
import android.util.Log
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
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

object Utils {

    private const val TAG = "Utils"

    // Cached settings storage to avoid repeated MMKV lookups
    private val settingsStorage by lazy {
        // runCatching turns a failure to open the store into null, so readers use ?. and fall back
        // to defaults instead of crashing.
        runCatching { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }.getOrNull()
    }
    
    // DNS cache with timestamps
    private val dnsCache = ConcurrentHashMap<String, List<String>>()
    private val dnsCacheTimestamps = ConcurrentHashMap<String, Long>()
    private const val DNS_CACHE_DURATION = 60000L // 1 minute
    
    // IP address cache for performance
    private val ipAddressCache = ConcurrentHashMap<String, Boolean>()
    private const val IP_CACHE_SIZE = 1000

    /**
     * Returns default for null or unparsable text; for example "12a" gives default while "42"
     * gives 42.
     */
    fun parseInt(str: String?, default: Int): Int {
        if (str == null) {
            return default
        }
        var ret = default
        try {
            ret = str.toInt()
        } catch (e: Exception) {
        }
        return ret
    }

    /**
     * Encodes the UTF-8 bytes as single-line Base64, and returns an empty string if encoding
     * throws.
     */
    private fun encode(str: String): String {
        try {
            val bytes = str.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
        }
        return ""
    }

    fun getRemoteDnsServers(): List<String> {
        return getCachedDnsServers("remote") {
            val remoteDns = settingsStorage?.decodeString("pref_remote_dns") ?: "1.1.1.1"
            remoteDns.split(",").filter { isPureIpAddress(it) || isCoreDNSAddress(it) }.takeIf { it.isNotEmpty() } ?: listOf("1.1.1.1")
        }
    }

    fun getVpnDnsServers(): List<String> {
        return getCachedDnsServers("") {  // Empty key for VPN DNS
            // Prefers the VPN setting, then the remote one, then 1.1.1.1. Only plain IPs are kept
            // and nothing is substituted after filtering, so the list can be empty.
            val vpnDns = settingsStorage?.decodeString("pref_vpn_dns") ?: settingsStorage?.decodeString("pref_remote_dns") ?: "1.1.1.1"
            vpnDns.split(",").filter { isPureIpAddress(it) }
        }
    }

    fun getDomesticDnsServers(): List<String> {
        return getCachedDnsServers("domestic") {
            val domesticDns = settingsStorage?.decodeString("pref_domestic_dns") ?: ""
            // Unset or fully filtered input yields a one-element list rather than an empty one.
            domesticDns.split(",").filter { isPureIpAddress(it) || isCoreDNSAddress(it) }.takeIf { it.isNotEmpty() } ?: listOf("")
        }
    }
    
    /**
     * A key is served from cache only within 60000 ms of its last load. The timestamp defaults to
     * 0, so the first call for a key always loads and stores. Example: after a load at t=1000, a
     * call at t=30000 returns the cached list, while one at t=61000 reloads and restamps.
     */
    private fun getCachedDnsServers(domain: String, loader: () -> List<String>): List<String> {
        val currentTime = System.currentTimeMillis()
        val lastCacheTime = dnsCacheTimestamps[domain] ?: 0L
        
        if ((currentTime - lastCacheTime) < DNS_CACHE_DURATION) {
            // If the timestamp is fresh but the list entry is missing, the loader runs and its
            // result is returned without being stored.
            return dnsCache[domain] ?: loader()
        }
        
        val result = loader()
        dnsCache[domain] = result
        dnsCacheTimestamps[domain] = currentTime
        
        Log.d(TAG, "DNS cache refreshed for $domain: $result")
        return result
    }

    fun isIpAddress(value: String): Boolean {
        if (value.isEmpty() || value.isBlank()) {
            return false
        }
        
        // getOrPut runs the check before storing. When the map already holds 1000 entries, it is
        // cleared and then receives only this value, leaving a size of 1.
        return ipAddressCache.getOrPut(value) {
            isIpAddressInternal(value).also { result ->
                // Manage cache size
                if (ipAddressCache.size >= IP_CACHE_SIZE) {
                    ipAddressCache.clear()
                }
            }
        }
    }
    
    /**
     * Any exception during parsing, such as a non-numeric prefix length, makes the result false.
     */
    private fun isIpAddressInternal(value: String): Boolean {
        try {
            var address = value

            if (address.indexOf("/") > 0) {
                val arr = address.split("/")
                if (arr.size == 2) {
                    if (arr[1].toInt() > -1) {
                        address = arr[0]
                    }
                }
            }

            if (address.startsWith("") && address.contains('.'))
            {
                address = address.drop(7)
            } else if (address.startsWith("") && address.contains('.')) {
                address = address.drop(8).replace("]", "")
            }
            val sarr = address.split(*charArrayOf())
            if (sarr.size == 4) {
                if (sarr[3].indexOf(":") > 0) {
                    address = address.substring(0, address.indexOf(":"))
                }

                return isIpv4Address(address)
            } else {
                return isIpv6Address(address)
            }
        } catch (e: Exception) {
            return false
        }
    }

    fun isPureIpAddress(value: String): Boolean {
        return isIpv4Address(value) || isIpv6Address(value)
    }

    /**
     * Requires exactly four parts, each parsing as an integer from 0 to 255. A non-numeric part
     * returns false instead of throwing.
     */
    private fun isIpv4Address(value: String): Boolean {
        if (value.length == 0) {
            return false
        }
        val arr= value.split(*charArrayOf())
        if (arr.size != 4) return false
        return arr.all { octet ->
            try {
                val num = octet.toInt()
                num in 0..255
            } catch (e: NumberFormatException) {
                false
            }
        }
    }

    fun isIpv6Address(value: String): Boolean {
        var newValue = value
        // Removes surrounding brackets. For "[::1]", drop(1) gives "::1]", then dropLast(4 - 3)
        // removes the trailing bracket, giving "::1".
        if (newValue.indexOf("[") == 0 && newValue.lastIndexOf("]")>0) {
            newValue = newValue.drop(1)
            newValue = newValue.dropLast(newValue.length - newValue.lastIndexOf("]"))
        }
        val regV6 = Regex("")
        return regV6.matches(newValue)
    }
    private fun isCoreDNSAddress(it: String): Boolean {
        // Decides by prefix alone: anything starting with https, tcp or quic counts.
        return it.startsWith("https") || it.startsWith("tcp") || it.startsWith("quic")
    }

    fun getUuid(): String{
        try {
            // Random UUID with its dashes removed, giving 32 hex characters.
            return UUID.randomUUID().toString().replace("-", "")
        }catch (e: Exception){
        }
        return ""
    }
    
    /**
     * Read text content from asset file
     */
    fun readTextFromAssets(context: Context, fileName: String): String {
        return try {
            // Reads the whole asset as text and closes the reader through use. A missing or
            // unreadable asset yields an empty string.
            context.assets.open(fileName).bufferedReader().use {
                it.readText()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read asset file $fileName: ${e.message}")
            ""
        }
    }

    fun userAssetPath(context: Context?): String {
        if (context == null) return ""
        return try {
            val extDir: File? = context.getExternalFilesDir("assets")
            // Prefers the app's external files subdirectory. When that is null, it uses a private
            // internal directory from getDir, which creates it if needed. A null context or an
            // exception yields an empty string.
            extDir?.absolutePath ?: context.getDir("assets", 0).absolutePath
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get asset path: ${e.message}")
            ""
        }
    }

    /**
     * Build the XUDP base key from a fixed seed padded to 32 bytes
     */
    fun getDeviceIdForXUDPBaseKey(): String {
        return try {
            val androidId = "android_id"
            // copyOf(32) pads the UTF-8 bytes with zero bytes to exactly 32 bytes, which are then
            // encoded as URL-safe Base64 without padding.
            val in32 = androidId.toByteArray(charset("UTF-8")).copyOf(32)
            Base64.encodeToString(in32, Base64.URL_SAFE or Base64.NO_PADDING)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to generate device ID: ${e.message}")
            ""
        }
    }

    private fun getSysLocale(): Locale {
        // Takes the first entry of the default locale list.
        return LocaleList.getDefault()[0]
    }
    
    /**
     * Clear all caches
     */
    fun clearCaches() {
        dnsCache.clear()
        dnsCacheTimestamps.clear()
        ipAddressCache.clear()
        Log.d(TAG, "All caches cleared")
    }
    
    /**
     * Get cache statistics
     */
    fun getCacheStats(): Map<String, Int> {
        return mapOf(
            "dns_cache_size" to dnsCache.size,
            "ip_cache_size" to ipAddressCache.size
        )
    }
}

/**
 * Decoder configuration that skips keys not declared in the target type.
 */
private val json = Json {
    ignoreUnknownKeys = true
}

// Decodes an enum value from its serialized name; returns null when it cannot be decoded
private inline fun <reified T> enumJson(value: String?): T? {
    // Wraps the raw text in quotes so that it decodes as a JSON string matched against the enum's
    // serialized names.
    return try { Json.decodeFromString("\"${value}\"") }
    catch (_: Exception) {null}
}

/**
 * Builds a one-outbound Xray config from a VLESS URI. The user id comes from the user info, the
 * server from the host and port, and the stream and reality settings from query parameters, with
 * defaults for missing ones. It throws if the URI is malformed or has no user info or query,
 * because both are dereferenced directly.
 */
fun parseVlessUri(uriString: String): XrayModel {
    val uri = URI(uriString)

    val type = ProtocolType.VLESS

    // 1. Парсинг авторизации (UUID и email)
    val authSplit = uri.userInfo.split(':').first().split("@")
    val (uuid, email) = if (authSplit.size == 2) authSplit[0] to authSplit[1] else authSplit[0] to "unknown@example.com"

    // 2. Парсинг сервера и порта
    val address = uri.host
    // java.net.URI reports -1 when the URI has no port.
    val port = uri.port

    // 3. Парсинг параметров запроса (Query params)
    // Превращаем строку query в Map
    val params = uri.query.split("&")
        .associate { it.substringBefore("=") to it.substringAfter("=") }

    // Missing or unrecognized values fall back to NONE security and the FIREFOX fingerprint.
    val security = enumJson<StreamSettings.Security>(params["security"]) ?: StreamSettings.Security.NONE
    val fingerprint = enumJson<StreamSettings.Fingerprint>(params["fp"]) ?: StreamSettings.Fingerprint.FIREFOX

    val sni = params["sni"] ?: ""
    val publicKey = params["pbk"] ?: ""
    val shortId = params["sid"] ?: ""
    // Only spx is URL-decoded here; the other parameters are used as returned by the URI.
    val spiderX = params["spx"]?.let {
        URLDecoder.decode(it, "UTF-8")
    } ?: ""
    // flow stays null when absent, unlike the neighbouring fields, which get defaults.
    val flow = params["flow"]
    val encryption = params["encryption"] ?: "none"

    // Uses one default inbound. The outbound is tagged "proxy" and holds one server with one user.
    val inbounds = listOf(Inbound())
    val outbounds = listOf(Outbound(
        protocol = type,
        settings = Settings(
            vnext = arrayListOf(
                Vnext(
                    port = port,
                    users = arrayListOf(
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
