/*
 * Persists app state in a key-value Settings store. It holds session and account values, server
 * lists, routing and split-tunnel options, backend host failover chains, IMAP override settings
 * and a per-server cache of Xray configs. The config cache keeps a sorted JSON id list under one
 * key and each config under a prefix plus the server id. The three public config-cache methods
 * first move the legacy single saved config into this layout, and reading also migrates the older
 * single-map blob once. Host chain and index accessors choose the debug or production slot by
 * isDebug(), so the other build's slot is never read.
 */
package utils.preferences

import com.russhwolf.settings.Settings
import core.constants.BackendHostsDefaults
import core.isDebug
import core.managers.vpnManager.models.XrayModel
import features.backendHosts.BackendHostListSource
import features.backendHosts.BackendImapSettings
import features.backendHosts.ImapMailboxConfig
import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import utils.platformDebugLog
import kotlin.ranges.coerceIn

/**
 * The three key parameters set where the VPN config cache lives; data saved under one set of keys
 * is not seen by an instance built with another set.
 */
@Serializable
class SharedManager(
    @Polymorphic private val preferences: Settings,
    private val vpnConfigCacheIdsKey: String = "vpn/Config/Cache/ids",
    private val vpnConfigCacheByServerIdPrefix: String = "vpn/Config/Cache/byServerId/",
    private val legacyVpnConfigCacheKey: String = "vpn/Config/Cache",

) {

    var firstTimeLaunch by preferences.boolean(default = true)
    var token by preferences.string()
    var pushToken by preferences.string()

    var userEmail by preferences.string()
    var uuid by preferences.string()

    var clientStats by preferences.custom<ClientStats>()

    var isSubscribed by preferences.booleanNullable()
    var subscriptionEndIso by preferences.stringNullable()

    var servers by preferences.customList<Server>()
    var selectedServer by preferences.custom<Server>()
    var routingDomains by preferences.customList<RoutingDomain>()

    var routingEnabled by preferences.boolean(default = false)

    var fakeDnsEnabled by preferences.boolean(default = false)
    var experimentalIpv6Tunnel by preferences.boolean(default = false)

    // One-time default routing exception list initialization (do NOT add again after user deletes).
    var defaultRoutingDomainsInitialized by preferences.boolean(default = false)
    var lastClientCountryIso2 by preferences.string()
    var lastClientGeoCheckedAtMs by preferences.long(default = 0L)
    /** Пользователь отключил автоматическое RU→прямой. */
    var routingAutoRussiaDisabledByUser by preferences.boolean(default = false)

    var splitTunnelingEnabled by preferences.boolean(default = false)
    /** true: список приложений — это исключения (bypass). false: allow-list (только выбранные идут через VPN). */
    var splitTunnelingBypassSelected by preferences.boolean(default = true)
    /**
     * Read by isSplitTunnelAllowListInvalid, where an empty list in allow-list mode counts as
     * invalid.
     */
    var splitTunnelingPackages by preferences.customList<String>()

    var showReviewPopupCount by preferences.int(default = 0)
    var appRated by preferences.boolean(default = false)

    var vpnConnectionStartTime by preferences.long(default = 0L)
    /** JSON array of production host URLs. */
    var cachedBackendProdHostsJson by preferences.string()

    /** JSON array of debug host URLs, in failover order. */
    var cachedBackendDebugHostsJson by preferences.string()

    /** Legacy single debug host; new code stores the whole chain in [cachedBackendDebugHostsJson]. */
    var cachedBackendDebugHost by preferences.string()

    /** Zero-based index of the currently active URL in the active chain ([cachedBackendProdHostsJson] or [cachedBackendDebugHostsJson]). */
    var backendProdHostIndex by preferences.int(default = 0)
    /**
     * Debug counterpart of backendProdHostIndex; getActiveBackendHostIndex and
     * setActiveBackendHostIndex choose between the two by isDebug().
     */
    var backendDebugHostIndex by preferences.int(default = 0)

    /** Unix epoch millis of the last host list update; 0 = never. */
    var backendHostsLastUpdatedMs by preferences.long(default = 0L)

    /** Wire value of [backendHostListSource]; [BackendHostListSource.UNKNOWN] until set. */
    private var backendHostListSourceWire by preferences.string(default = BackendHostListSource.UNKNOWN.wireValue)

    /** Last time (Unix ms) of an automatic inbox scan; 0 = never. */
    var lastAutomaticImapAtMs by preferences.long(default = 0L)

    /** JSON of IMAP settings received from the server; empty when there are none (local defaults are used). */
    var cachedBackendImapSettingsJson by preferences.string()

    /**
     * Held as one serialized object, so every change rewrites the whole map.
     */
    private var vpnCacheQuality by preferences.custom<VpnCacheQualityByServerId>()

    /**
     * Returns configs keyed by server id. When the id list is non-empty, it reads each per-id key
     * and skips entries that are missing or fail to decode, so the result can be smaller than the
     * id list. Only an empty id list leads to the legacy single-key map.
     */
    fun getAllCachedVpnConfigs(): Map<String, XrayModel> {
        consumeLegacyLastSavedIntoCacheIfPossible()
        val ids = readVpnConfigCacheIds()
        if (ids.isNotEmpty()) {
            // LinkedHashMap keeps the sorted order of the stored id list.
            val out = LinkedHashMap<String, XrayModel>()
            for (id in ids) {
                val cfg = readVpnConfigFromByServerId(id) ?: continue
                out[id] = cfg
            }
            return out
        }

        val raw = preferences.getString(legacyVpnConfigCacheKey, "").trim()
        if (raw.isEmpty()) return emptyMap()
        // An undecodable legacy blob gives an empty map and stays in storage.
        val migrated = runCatching { preferencesJson.decodeFromString<VpnConfigsByServerId>(raw) }
            .getOrNull() ?: return emptyMap()

        // Failures here are swallowed and the decoded map is still returned; the legacy key is
        // removed only if every write before it succeeded, because remove runs last in the block.
        runCatching {
            migrated.byServerId.forEach { (k, v) -> writeVpnConfigByServerId(k, v) }
            writeVpnConfigCacheIds(migrated.byServerId.keys.toList())
            preferences.remove(legacyVpnConfigCacheKey)
        }
        return migrated.byServerId
    }

    /**
     * Overwrites any config already stored for this id. The id list is rewritten only when the id
     * is new, and any stored quality for this server is cleared.
     */
    fun putCachedVpnConfig(serverId: String, config: XrayModel) {
        consumeLegacyLastSavedIntoCacheIfPossible()
        writeVpnConfigByServerId(serverId, config)
        val ids = readVpnConfigCacheIds().toMutableSet()
        val added = ids.add(serverId)
        if (added) writeVpnConfigCacheIds(ids.toList())
        removeVpnCacheQuality(serverId)
    }

    /**
     * Blank ids and ids absent from the list return without touching storage, so a per-id entry
     * that is not listed is left in place.
     */
    fun removeCachedVpnConfig(serverId: String) {
        if (serverId.isBlank()) return
        consumeLegacyLastSavedIntoCacheIfPossible()
        val ids = readVpnConfigCacheIds().toMutableSet()
        if (!ids.contains(serverId)) return
        preferences.remove(vpnConfigCacheByServerIdPrefix + serverId)
        ids.remove(serverId)
        writeVpnConfigCacheIds(ids.toList())
        removeVpnCacheQuality(serverId)
    }

    /**
     * Empty when no quality map has been stored.
     */
    fun getAllVpnCacheQuality(): Map<String, VpnCacheEndpointQuality> = vpnCacheQuality?.byServerId ?: emptyMap()

    /**
     * Map plus pair replaces any earlier entry for the same id.
     */
    fun putVpnCacheQuality(serverId: String, quality: VpnCacheEndpointQuality) {
        val current = vpnCacheQuality?.byServerId.orEmpty()
        vpnCacheQuality = VpnCacheQualityByServerId(current + (serverId to quality))
    }

    private fun removeVpnCacheQuality(serverId: String) {
        // No write happens when nothing is stored or the id has no entry.
        val current = vpnCacheQuality?.byServerId ?: return
        if (!current.containsKey(serverId)) return
        vpnCacheQuality = VpnCacheQualityByServerId(current - serverId)
    }

    /**
     * Старые версии хранили один [XrayModel] под ключом `lastSavedVpnConfig`.
     * Переносим его в кэш по выбранному серверу и очищаем ключ.
     */
    private fun consumeLegacyLastSavedIntoCacheIfPossible() {
        // Runs on each config-cache call and does nothing once the key is gone.
        val raw = preferences.getString("lastSavedVpnConfig", "").trim()
        if (raw.isEmpty()) return
        val parsed = runCatching { preferencesJson.decodeFromString<XrayModel>(raw) }.getOrNull()
        // A corrupt value, or one with no outbounds, is deleted without being migrated.
        if (parsed == null || parsed.outbounds.isEmpty()) {
            preferences.remove("lastSavedVpnConfig")
            return
        }
        // Without a selected server the key is kept, so a later call tries again.
        val serverId = selectedServer?.id ?: return
        val ids = readVpnConfigCacheIds().toMutableSet()
        // A cache entry already present for the selected server wins, and the legacy value is
        // simply removed.
        if (!ids.contains(serverId)) {
            writeVpnConfigByServerId(serverId, parsed)
            ids.add(serverId)
            writeVpnConfigCacheIds(ids.toList())
        }
        preferences.remove("lastSavedVpnConfig")
    }

    private fun readVpnConfigCacheIds(): List<String> {
        val raw = preferences.getString(vpnConfigCacheIdsKey, "").trim()
        if (raw.isEmpty()) return emptyList()
        // An unparseable id list reads as empty, which sends getAllCachedVpnConfigs to the legacy
        // map path.
        return runCatching { preferencesJson.decodeFromString<List<String>>(raw) }.getOrElse { emptyList() }
    }

    private fun writeVpnConfigCacheIds(ids: List<String>) {
        // Sorting makes the stored list independent of insertion order. An empty list deletes the
        // key rather than storing an empty array, and readVpnConfigCacheIds treats a missing key
        // as empty.
        val sorted = ids.sorted()
        if (sorted.isEmpty()) {
            preferences.remove(vpnConfigCacheIdsKey)
        } else {
            preferences.putString(
                vpnConfigCacheIdsKey,
                Json.encodeToString(ListSerializer(serializer<String>()), sorted)
            )
        }
    }

    private fun readVpnConfigFromByServerId(serverId: String): XrayModel? {
        val raw = preferences.getString(vpnConfigCacheByServerIdPrefix + serverId, "").trim()
        if (raw.isEmpty()) return null
        return runCatching { preferencesJson.decodeFromString<XrayModel>(raw) }.getOrNull()
    }

    private fun writeVpnConfigByServerId(serverId: String, config: XrayModel) {
        preferences.putString(
            vpnConfigCacheByServerIdPrefix + serverId,
            Json.encodeToString(config)
        )
    }

    /**
     * Wipes every key in the store, including the config cache, host chains and indexes;
     * firstTimeLaunch then reads its default of true again.
     */
    fun clear(){
        preferences.clear()
    }

    /**
     * Backed by backendHostListSourceWire, whose default is UNKNOWN's wire value, so an unset
     * preference still decodes through fromWire.
     */
    var backendHostListSource: BackendHostListSource
        get() = BackendHostListSource.fromWire(backendHostListSourceWire)
        set(source) {
            backendHostListSourceWire = source.wireValue
        }

    /** Production host chain in failover order; embedded defaults when the cache is empty or unreadable. */
    fun getBackendProdChain(): List<String> {
        // In debug builds the production chain is always empty, so activeBackendHostChainResolved
        // uses the debug chain.
        if (isDebug()) {
            platformDebugLog("[SharedManager] getBackendProdChain: ignored in debug build (prod chain not used)")
            return emptyList()
        }
        val raw = cachedBackendProdHostsJson.trim()
        if (raw.isEmpty()) {
            platformDebugLog("[SharedManager] getBackendProdChain: MISS (empty cache), using embedded defaults")
            return BackendHostsDefaults.embeddedProdChain()
        }
        // Only a parse error falls back to the embedded chain; a stored valid empty array is
        // returned as an empty list.
        val list = runCatching {
            preferencesJson.decodeFromString<List<String>>(raw)
        }.getOrElse {
            platformDebugLog("[SharedManager] getBackendProdChain: MISS (parse error), using embedded defaults")
            BackendHostsDefaults.embeddedProdChain()
        }
        platformDebugLog("[SharedManager] getBackendProdChain: HIT (${list.size} URLs)")
        return list
    }

    fun setBackendProdChain(urls: List<String>) {
        // An empty list is stored as an empty JSON array, which getBackendProdChain returns as
        // empty instead of defaults; currentActiveBackendBaseUrl then uses the first embedded
        // production host.
        cachedBackendProdHostsJson = Json.encodeToString(ListSerializer(serializer<String>()), urls)
    }

    /** Debug host chain; falls back to the legacy single [cachedBackendDebugHost], then to the embedded default. */
    fun getBackendDebugChain(): List<String> {
        if (!isDebug()) {
            platformDebugLog("[SharedManager] getBackendDebugChain: ignored in release build (debug chain not used)")
            return emptyList()
        }
        val json = cachedBackendDebugHostsJson.trim()
        if (json.isNotEmpty()) {
            // A value that fails to parse falls through to the legacy single host, not straight to
            // the embedded default.
            val parsed = runCatching { preferencesJson.decodeFromString<List<String>>(json) }.getOrNull()
            if (parsed != null) {
                platformDebugLog("[SharedManager] getBackendDebugChain: HIT (${parsed.size} URLs)")
                return parsed
            }
        }
        val single = cachedBackendDebugHost.trim()
        if (single.isNotEmpty()) {
            platformDebugLog("[SharedManager] getBackendDebugChain: MISS (using legacy single URL)")
            return listOf(single)
        }
        platformDebugLog("[SharedManager] getBackendDebugChain: MISS (using embedded default)")
        return listOf(BackendHostsDefaults.embeddedDebugHost())
    }

    /**
     * Clearing the legacy key here means an empty list yields an empty debug chain, not the old
     * single host.
     */
    fun setBackendDebugChain(urls: List<String>) {
        cachedBackendDebugHostsJson = Json.encodeToString(ListSerializer(serializer<String>()), urls)
        // Clear the legacy single-host key.
        cachedBackendDebugHost = ""
    }

    /** Current primary debug worker URL (slot 0) or embedded default when the chain is empty. */
    fun getBackendDebugHost(): String {
        // Release builds get an empty string rather than any default.
        if (!isDebug()) {
            return ""
        }
        // A blank first entry also falls back to the embedded host.
        return getBackendDebugChain().firstOrNull()?.takeIf { it.isNotBlank() }
            ?: BackendHostsDefaults.embeddedDebugHost()
    }

    fun activeBackendHostChainResolved(): List<String> {
        val raw = if (isDebug()) getBackendDebugChain() else getBackendProdChain()
        // Entries are trimmed and blanks dropped, so the active index refers to this filtered
        // list. For example, "a", " ", "b" becomes "a", "b", and index 1 selects "b".
        return raw.map { it.trim() }.filter { it.isNotEmpty() }
    }

    fun getActiveBackendHostIndex(): Int =
        if (isDebug()) backendDebugHostIndex else backendProdHostIndex

    fun setActiveBackendHostIndex(value: Int) {
        // Stores any value unchecked; currentActiveBackendBaseUrl clamps it when reading.
        if (isDebug()) backendDebugHostIndex = value else backendProdHostIndex = value
    }

    /**
     * Clears host chain slots that do not apply to the current build flavor.
     */
    fun clearInactiveBackendHostChainForCurrentBuild() {
        // Debug builds write an empty array to the production slot. Release builds clear the debug
        // JSON and the legacy single host.
        if (isDebug()) {
            setBackendProdChain(emptyList())
        } else {
            setBackendDebugChain(emptyList())
        }
    }

    /**
     * With resetIndex false the old index is kept, and a shorter new chain is handled by clamping
     * in currentActiveBackendBaseUrl.
     */
    fun setActiveBackendHostChain(urls: List<String>, resetIndex: Boolean) {
        if (isDebug()) {
            setBackendDebugChain(urls)
            if (resetIndex) backendDebugHostIndex = 0
        } else {
            setBackendProdChain(urls)
            if (resetIndex) backendProdHostIndex = 0
        }
    }

    /**
     * An empty string makes parseCachedImapSettingsOrNull return null, so hasServerImapOverride
     * becomes false.
     */
    fun clearCachedImapSettingsFromServer() {
        cachedBackendImapSettingsJson = ""
    }

    fun setCachedImapSettingsFromServer(settings: features.backendHosts.BackendImapSettings) {
        cachedBackendImapSettingsJson = preferencesJson.encodeToString(settings)
    }

    /**
     * Uses the same test as resolveEffectiveImapConfig: enabled, with host, user and password all
     * non-blank after trimming.
     */
    fun hasServerImapOverride(): Boolean {
        val s = parseCachedImapSettingsOrNull() ?: return false
        if (!s.enabled) return false
        val host = s.imapHost?.trim().orEmpty()
        val user = s.username?.trim().orEmpty()
        val pass = s.password?.trim().orEmpty()
        return host.isNotEmpty() && user.isNotEmpty() && pass.isNotEmpty()
    }

    private fun parseCachedImapSettingsOrNull(): features.backendHosts.BackendImapSettings? {
        val raw = cachedBackendImapSettingsJson.trim()
        if (raw.isEmpty()) return null
        return runCatching { preferencesJson.decodeFromString<features.backendHosts.BackendImapSettings>(raw) }.getOrNull()
    }

    /**
     * Effective scan config for automatic inbox refresh:
     * - If the cached server settings are enabled with non-empty host/user/password, use them.
     * - Else fall back to locally built defaults.
     */
    fun resolveEffectiveImapConfig(localDefaults: features.backendHosts.ImapMailboxConfig): features.backendHosts.ImapMailboxConfig {
        // A missing or undecodable cache, a disabled flag or any blank credential returns
        // localDefaults unchanged.
        val server = parseCachedImapSettingsOrNull() ?: return localDefaults
        if (!server.enabled) return localDefaults
        val host = server.imapHost?.trim().orEmpty()
        val user = server.username?.trim().orEmpty()
        val pass = server.password?.trim().orEmpty()
        if (host.isEmpty() || user.isEmpty() || pass.isEmpty()) return localDefaults
        // A null port or one outside 1..65535 becomes 993, and a null useTls means SSL on. Blank
        // folder or sender fields take the fixed defaults. The scan count defaults to 40 and is
        // clamped to 1..200, so 500 becomes 200 and 0 becomes 1.
        return features.backendHosts.ImapMailboxConfig(
            imapUser = user,
            imapPass = pass,
            imapHost = host,
            port = server.imapPort?.takeIf { it in 1..65535 } ?: 993,
            useSsl = server.useTls ?: true,
            inboxMailbox = server.inboxFolder?.trim()?.takeIf { it.isNotEmpty() } ?: "INBOX",
            trustedSubscriptionSenderDomain = server.trustedSenderDomain?.trim()?.takeIf { it.isNotEmpty() }
                ?: "mail-sender.example",
            continuousInboxMaxMessagesToScan = (server.maxMessagesToScan ?: 40).coerceIn(1, 200),
        )
    }

    /** Base URL at the active index of the resolved chain, or the embedded default when the chain is empty. */
    fun currentActiveBackendBaseUrl(): String {
        val chain = activeBackendHostChainResolved()
        if (chain.isEmpty()) {
            return if (isDebug()) {
                BackendHostsDefaults.embeddedDebugHost()
            } else {
                BackendHostsDefaults.embeddedProdChain().first()
            }
        }
        // Clamping keeps a stale index usable: index 5 on a three-entry chain returns chain[2],
        // and -1 returns chain[0].
        val idx = getActiveBackendHostIndex().coerceIn(0, chain.lastIndex)
        return chain[idx]
    }

    /**
     * Ensures a minimal set of default RU routing exceptions is present exactly once.
     * After that, user edits/deletions are preserved (we do not re-add on empty list).
     */
    fun ensureDefaultRuRoutingDomains() {
        // Once the flag is set the list is never seeded again, even if the user later empties it.
        if (defaultRoutingDomainsInitialized) return
        // An existing non-empty list counts as initialized, and no defaults are added.
        if (routingDomains.isNotEmpty()) {
            defaultRoutingDomainsInitialized = true
            return
        }
        routingDomains = listOf(
            RoutingDomain(domain = "mos.ru", enabled = true, type = RoutingEntryType.DOMAIN),
            RoutingDomain(domain = "gosuslugi.ru", enabled = true, type = RoutingEntryType.DOMAIN),
            RoutingDomain(domain = ".ru", enabled = true, type = RoutingEntryType.ZONE),
        )
        // The flag is written after the list, so a call interrupted between the two writes seeds
        // the list again next time.
        defaultRoutingDomainsInitialized = true
    }

    /**
     * Allow-list без выбранных приложений.
     */
    fun isSplitTunnelAllowListInvalid(): Boolean =
        splitTunnelingEnabled && !splitTunnelingBypassSelected && splitTunnelingPackages.isEmpty()
}
