/*
 * Resolves an Xray configuration for a server id and starts the VPN with it. A cached copy is used
 * when its endpoint passes a TCP probe; otherwise the code fetches from the backend, and after
 * that tries other cached servers. turnVPNOn then rewrites the chosen configuration in a fixed
 * order: FakeDNS first, then a direct outbound and the user's routing rules. It then hands the
 * result to IVpnManager. prefetchConfigsForUncachedServerIds fills the shared cache ahead of time
 * with bounded parallelism. Each probe result is written back to SharedManager as cache quality
 * with a timestamp.
 */
package features.vpnFeature

import core.managers.vpnManager.IVpnManager
import core.managers.vpnManager.models.Outbound
import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.RoutingConfig
import core.managers.vpnManager.models.RoutingRule
import core.managers.vpnManager.models.Settings
import core.managers.vpnManager.models.XrayModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Clock
import presentation.modules.mainVPNButton.VpnState
import utils.platformDebugLog
import utils.preferences.RoutingDomain
import utils.preferences.RoutingEntryType
import utils.preferences.SharedManager
import utils.preferences.VpnCacheEndpointQuality

/**
 * Every field is a val, so the class keeps no mutable state of its own. Cached configs, settings
 * and probe quality all live in sharedManager, so separate calls see each other's writes only
 * through it.
 */
class VpnFeature(
    private val configRepository: IVpnConfigRepository,
    private val vpnManager: IVpnManager,
    private val sharedManager: SharedManager
): IVPNFeature{
    /**
     * This is the manager's own flow instance, not a copy, so collectors here observe exactly what
     * the manager emits.
     */
    override val vpnButtonState: MutableStateFlow<VpnState> = vpnManager.vpnButtonState
    override fun requestForCurrentState() {
        vpnManager.requestForCurrentState()
    }

    /**
     * Загружает с бэкенда и кэширует конфигурации для списка [serverIds], у которых нет валидного
     * кэша (нет конфигурации или пустые outbounds). Параллельно — не более [PREFETCH_PARALLELISM] запросов;
     * запись в кэш идёт под мьютексом с таймаутом.
     */
    override suspend fun prefetchConfigsForUncachedServerIds(serverIds: List<String>) {
        // The cache is read once as a snapshot. Configs cached by another caller after this point
        // are not seen, so their ids may be fetched again.
        val cached = sharedManager.getAllCachedVpnConfigs()
        platformDebugLog(
            "[VpnFeature] Prefetch start: totalServerIds=${serverIds.size}, cachedCount=${cached.size}, " +
                "cachedKeys=${cached.keys.sorted().joinToString(",")}"
        )
        // distinct stops two coroutines from fetching the same id. An entry counts as cached only
        // if its outbounds are non-empty. For example, ids [a, a, b] where a is cached with empty
        // outbounds give missing = [a, b].
        val missing = serverIds
            .distinct()
            .filter { cached[it]?.outbounds?.isNotEmpty() != true }
        if (missing.isEmpty()) {
            platformDebugLog("[VpnFeature] Prefetch: nothing missing")
            return
        }
        platformDebugLog("[VpnFeature] Prefetch missing ids: ${missing.joinToString(",")}")

        // The semaphore and mutex are created per call, so the limit of PREFETCH_PARALLELISM
        // fetches and the serialized writes apply within one prefetch call, not across concurrent
        // calls.
        val semaphore = Semaphore(PREFETCH_PARALLELISM)
        val cacheMutex = Mutex()
        // coroutineScope suspends until every launched child finishes, so the function returns
        // only after all missing ids were attempted.
        coroutineScope {
            missing.forEach { serverId ->
                launch(Dispatchers.Default) {
                    semaphore.withPermit {
                        platformDebugLog("[VpnFeature] Prefetch fetching serverId=$serverId")
                        // getOrNull turns a failed Result into null, so a backend error for one id
                        // is only logged and the other ids go on.
                        val xrayModel = configRepository.getXrayConfiguration(serverId).getOrNull()
                        if (xrayModel == null) {
                            platformDebugLog("[VpnFeature] Prefetch failed: backend returned error/null for serverId=$serverId")
                            return@withPermit
                        }
                        platformDebugLog(
                            "[VpnFeature] Prefetch backend ok serverId=$serverId (outbounds=${xrayModel.outbounds.size})"
                        )
                        if (xrayModel.outbounds.isNotEmpty()) {
                            platformDebugLog("[VpnFeature] Prefetch putting to cache serverId=$serverId")
                            // Cache writes run one at a time under the mutex. The 15 second
                            // timeout and both catches keep a stuck or throwing write from failing
                            // the whole prefetch, and the lock is released either way.
                            cacheMutex.withLock {
                                try {
                                    withTimeout(15_000L) {
                                        sharedManager.putCachedVpnConfig(serverId, xrayModel)
                                    }
                                } catch (e: TimeoutCancellationException) {
                                    platformDebugLog("[VpnFeature] Prefetch cache write TIMEOUT serverId=$serverId")
                                } catch (e: Throwable) {
                                    platformDebugLog("[VpnFeature] Prefetch cache write EXCEPTION serverId=$serverId: ${e::class.simpleName}: ${e.message}")
                                }
                            }
                            platformDebugLog("[VpnFeature] Prefetch cached config for serverId=$serverId (outbounds=${xrayModel.outbounds.size})")
                        } else {
                            platformDebugLog("[VpnFeature] Prefetch skipped: serverId=$serverId has empty outbounds")
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolution order is as follows. With no cache or an empty one, the code uses the backend.
     * With a cache it probes first, uses the cache if reachable, and otherwise uses the backend.
     * If still nothing is found, it picks the first reachable config from any cached server. Each
     * backend result with non-empty outbounds overwrites the cache for serverId. onError runs only
     * when every step yields nothing.
     */
    override suspend fun turnVPNOn(serverId: String, onError: () -> Unit) {
        println("[VpnFeature] turnVPNOn(serverId=$serverId) cached ids: ${sharedManager.getAllCachedVpnConfigs().keys.sorted().joinToString(", ")}")
        val cachedForServerId = sharedManager.getAllCachedVpnConfigs()[serverId]
        var xrayModel: XrayModel? = when {
            cachedForServerId == null || cachedForServerId.outbounds.isEmpty() -> {
                val fetched = configRepository.getXrayConfiguration(serverId).getOrNull()
                if (fetched != null && fetched.outbounds.isNotEmpty()) {
                    sharedManager.putCachedVpnConfig(serverId, fetched)
                    println("[VpnFeature] Fetched config from backend (no valid cache)")
                    fetched
                } else {
                    println("[VpnFeature] No cache and backend empty or error for serverId=$serverId")
                    null
                }
            }
            else -> {
                // The probe also records cache quality for serverId as a side effect, whether it
                // succeeds or not.
                val quality = probeAndRecordCacheQuality(serverId, cachedForServerId)
                if (quality.success) {
                    println("[VpnFeature] Using reachable cached config for serverId=$serverId")
                    cachedForServerId
                } else {
                    // Кэш недоступен: запрашиваем конфигурацию с бэкенда.
                    println("[VpnFeature] Cached config unreachable, fetching from backend")
                    val fetched = configRepository.getXrayConfiguration(serverId).getOrNull()
                    if (fetched != null && fetched.outbounds.isNotEmpty()) {
                        sharedManager.putCachedVpnConfig(serverId, fetched)
                        println(
                            "[VpnFeature] Backend config ok after failed probe; cache updated for serverId=$serverId"
                        )
                        fetched
                    } else {
                        println("[VpnFeature] Backend returned empty or error after failed probe")
                        null
                    }
                }
            }
        }
        // The fallback tries the requested serverId first. After a failed probe, that same cached
        // entry is probed once more before any other server's cache is tried.
        if (xrayModel == null || xrayModel.outbounds.isEmpty()) {
            xrayModel = pickReachableCachedConfig(serverId)
        }
        if (xrayModel == null) {
            println("[VpnFeature] No usable cached config (fallback chain exhausted)")
        }
        xrayModel?.let { config ->
            var modifiedConfig = config
            // Определяем реальный proxyTag по исходным outbounds (config) — до добавления direct.
            val proxyTag = FakeDnsConfigurator.resolveProxyTag(config)
            println("[VpnFeature] Resolved proxyTag=$proxyTag from Xray outbounds tags: ${config.outbounds.mapNotNull { it.tag }.joinToString(",")}")

            // Шаг 1: FakeDNS (если включен в настройках)
            if (sharedManager.fakeDnsEnabled) {
                // FakeDNS runs before the routing step. Any routing rules in its result are read
                // into existingRoutingRules below and kept after the user rule.
                modifiedConfig = FakeDnsConfigurator.apply(modifiedConfig, proxyTag = proxyTag)
            }

            // Шаг 2: Кастомные правила маршрутизации (если включены в настройках)
            if (sharedManager.routingEnabled) {
                // Гарантируем наличие outbound с тегом "direct"
                modifiedConfig = ensureDirectOutbound(modifiedConfig)

                // Строим пользовательское правило direct для включённых доменов/IP напрямую
                // (domain/ip) + правило с catch-all (network: "tcp,udp") в конце для проксирования оставшегося трафика
                val userRule = buildDirectRoutingRule()
                // With no usable user targets, routing is left unchanged, although the direct
                // outbound was already appended above.
                if (userRule != null) {
                    // A missing routing section counts as no rules. The server's rules then come
                    // only from FakeDNS or nothing, and the catch-all is always added.
                    val existingRoutingRules = modifiedConfig.routing?.rules ?: emptyList()

                    // Проверяем, есть ли уже catch-all правило (с network: "tcp,udp" и без domain/ip) — чтобы не дублировать
                    val hasCatchAll = existingRoutingRules.any { rule ->
                        rule.network == "tcp,udp" && rule.domain.isEmpty() && rule.ip.isEmpty() && (rule.port.isNullOrBlank())
                    }

                    // Строим итоговый список rules:
                    // [0] правило direct для доменов/IP из настроек
                    // [1..N] существующие rules с сервера (как есть)
                    // N+1 если catch-all не найден — добавляем с network: "tcp,udp" и outboundTag: proxyTag
                    val finalRules = listOf(userRule) + existingRoutingRules + if (!hasCatchAll) {
                        // Xray evaluates rules in list order, so this catch-all goes last to keep
                        // the user direct rule and the server rules ahead of it. For example, one
                        // user rule and two server rules without a catch-all give four rules, with
                        // the proxyTag rule fourth.
                        listOf(RoutingRule(
                            type = "field",
                            domain = emptyList(),
                            ip = emptyList(),
                            network = "tcp,udp",
                            outboundTag = proxyTag
                        ))
                    } else {
                        emptyList()
                    }

                    println("[VpnFeature] Building routing rules: ${finalRules.size} rules total")
                    println("[VpnFeature] Added DIRECT rule for custom domains from user settings")
                    if (!hasCatchAll) {
                        println("[VpnFeature] Added catch-all rule (network: tcp,udp) to route remaining traffic to proxyTag=$proxyTag")
                    }

                    val currentRouting = modifiedConfig.routing
                    // The server's domainStrategy is kept. "AsIs" is used only when the config had
                    // no routing section at all.
                    val domainStrategy = currentRouting?.domainStrategy ?: "AsIs"
                    modifiedConfig = modifiedConfig.copy(
                        routing = RoutingConfig(
                            domainStrategy = domainStrategy,
                            rules = finalRules
                        )
                    )
                }
            }

            println("[VpnFeature] fakeDnsEnabled: ${sharedManager.fakeDnsEnabled}")
            println("[VpnFeature] Routing enabled: ${sharedManager.routingEnabled}")
            println("[VpnFeature] Routing domains: ${sharedManager.routingDomains}")
            println("[VpnFeature] Final routing config: ${modifiedConfig.routing}")
            println("[VpnFeature] Final routing rules count: ${modifiedConfig.routing?.rules?.size ?: 0}")
            modifiedConfig.routing?.rules?.forEachIndexed { index, rule ->
                println("[VpnFeature] Rule $index: type=${rule.type}, domain=${rule.domain.size}, ip=${rule.ip.size}, network=${rule.network}, outboundTag=${rule.outboundTag}")
            }
            // encodeToString serializes the whole configuration just to log its length.
            println("[VpnFeature] Full config JSON length: ${modifiedConfig.encodeToString().length}")

            // Both values are recorded before sendMessageToTurnVPNOn, so they are already set when
            // the start request is sent.
            rememberTunnelFakeDnsEnabledForPacketTunnel(sharedManager.fakeDnsEnabled)
            rememberTunnelConnectServerIdForPacketTunnel(serverId)
            vpnManager.sendMessageToTurnVPNOn(
                configuration = modifiedConfig,
                serverId = serverId
            )
        } ?: run {
            // This branch runs when the backend, the requested cache and every other cached config
            // all yielded nothing usable.
            println("[VpnFeature] No configuration available (backend error and no saved config), calling onError")
            onError()
        }
    }

    override fun turnVPNOff() {
        vpnManager.sendMessageToTurnVPNOff()
    }

    override fun deleteXrayConfig() {
        vpnManager.deleteXrayConfig()
    }

    /**
     * Проверяет, является ли строка IP-адресом или CIDR-диапазоном (или задана с префиксом ip:/geoip:), а не доменом.
     */
    private fun isIpTarget(target: String): Boolean {
        val t = target.lowercase()
        // Dotted IPv4 with an optional one- or two-digit prefix length, or IPv6 with an optional
        // prefix length, matches the regexes. Any other string counts as a domain unless it has an
        // ip: or geoip: prefix.
        return t.startsWith("ip:") || t.startsWith("geoip:") ||
            ipRegex.matches(t) || ipv6Regex.matches(t)
    }

    /**
     * Строит правило RoutingRule с outboundTag = "direct" из включённых доменов и IP в настройках.
     * Возвращает null, если включённых записей нет или из них не получилось ни одной цели.
     */
    private fun buildDirectRoutingRule(): RoutingRule? {
        // Disabled entries are dropped first. An empty list, or a list with only disabled entries,
        // gives no rule.
        val routingDomains = sharedManager.routingDomains.filter { it.enabled }
        if (routingDomains.isEmpty()) return null

        // The split uses only isIpTarget, not entry.type. A DOMAIN or ZONE entry whose text looks
        // like an IP becomes an ip target. The text is trimmed here for classification and again
        // in normalizeIpTarget.
        val (ipEntries, domainEntries) = routingDomains.partition { isIpTarget(it.domain.trim()) }

        // Domain targets are not deduplicated, while ip targets are passed through distinct.
        val domainTargets = domainEntries.flatMap { normalizeDomainTargets(it) }
        val ipTargets = ipEntries.map { normalizeIpTarget(it.domain) }.distinct()

        // For example, every enabled entry is blank, or a ZONE reduces to nothing after its dots
        // are stripped.
        if (domainTargets.isEmpty() && ipTargets.isEmpty()) return null

        return RoutingRule(
            type = "field",
            domain = domainTargets,
            ip = ipTargets,
            outboundTag = "direct"
        )
    }

    /** "домен" / ".домен" → domain:домен. "зона" (без точки) → keyword:.зона для совпадения по подсроке в имени. */
    private fun normalizeDomainTargets(entry: RoutingDomain): List<String> {
        val domain = entry.domain.trim()
        if (domain.isEmpty()) return emptyList()
        val domainLower = domain.lowercase()
        // The when covers both RoutingEntryType values, so each entry is handled as either a
        // domain or a zone.
        return when (entry.type) {
            RoutingEntryType.DOMAIN -> {
                // ".rutracker.org" → domain:rutracker.org; "facebook.com" → domain:facebook.com. Записи с префиксом — как есть
                if (domainLower.startsWith("domain:") || domainLower.startsWith("geosite:") ||
                    domainLower.startsWith("regexp:") || domainLower.startsWith("keyword:") ||
                    domainLower.startsWith("full:")) {
                    // The prefix check ignores case, but the entry is kept in its original casing.
                    listOf(domain)
                } else {
                    // Only one leading dot is removed, and the case is kept. For example,
                    // ".Example.com" becomes "domain:Example.com".
                    listOf("domain:${domain.removePrefix(".")}")
                }
            }
            RoutingEntryType.ZONE -> {
                // Зона (напр. "tst") → match по подстроке в имени домена: keyword:.tst (совпадает .demo.tst, test1.tst, sub.test1.tst)
                val zone = domain.removePrefix("*.").removePrefix(".").trim('.').lowercase()
                if (zone.isEmpty()) return emptyList()
                // Splitting and rejoining collapses repeated dots. For example, "a..b" becomes
                // "a.b".
                val keyword = zone.split(".").filter { it.isNotBlank() }.joinToString(".")
                if (keyword.isEmpty()) return emptyList()
                listOf("keyword:.$keyword")
            }
        }
    }

    /** IP / CIDR → ip:IP/CIDR; уже с префиксом geoip: или ip: — оставляем как есть */
    private fun normalizeIpTarget(raw: String): String {
        val t = raw.trim()
        val lower = t.lowercase()
        return if (lower.startsWith("ip:") || lower.startsWith("geoip:")) t else "ip:$t"
    }

    /**
     * Гарантирует наличие outbound с тегом "direct" (Freedom) для правил маршрутизации.
     * Если уже есть — возвращает конфиг без изменений.
     */
    private fun ensureDirectOutbound(config: XrayModel): XrayModel {
        // Only the tag is checked. An existing outbound tagged "direct" counts whatever its
        // protocol is.
        val hasDirect = config.outbounds.any { it.tag == "direct" }
        if (hasDirect) return config

        val directOutbound = Outbound(
            protocol = ProtocolType.FREEDOM,
            settings = Settings(),
            tag = "direct"
        )
        // The new outbound is appended at the end, so the existing outbounds keep their order and
        // positions.
        return config.copy(
            outbounds = config.outbounds + directOutbound
        )
    }

    /**
     * TCP-проверка доступности эндпоинта конфигурации; результат записывается в [sharedManager] как качество кэша.
     */
    private suspend fun probeAndRecordCacheQuality(
        serverId: String,
        cfg: XrayModel
    ): TcpProbeResult {
        // One timestamp is shared by all three recording paths. Failures without a probe record a
        // null latency.
        val now = Clock.System.now().toEpochMilliseconds()
        if (cfg.outbounds.isEmpty()) {
            sharedManager.putVpnCacheQuality(
                serverId,
                VpnCacheEndpointQuality(false, null, now)
            )
            return TcpProbeResult(false)
        }
        // A config with no vnext endpoint is marked failed without any network probe.
        if (firstProxyVnextEndpoint(cfg) == null) {
            println("[VpnFeature] Cached serverId=$serverId has no vnext endpoint for probe")
            sharedManager.putVpnCacheQuality(
                serverId,
                VpnCacheEndpointQuality(false, null, now)
            )
            return TcpProbeResult(false)
        }
        // Only in this path does the recorded latency come from an actual probe.
        val r = probeVpnConfigEndpoint(cfg)
        sharedManager.putVpnCacheQuality(
            serverId,
            VpnCacheEndpointQuality(r.success, r.latencyMs, now)
        )
        return r
    }

    /**
     * Приоритет: кэш запрошенного [requestedServerId], затем остальные кэши (порядок по id).
     * Возвращает первую конфигурацию, прошедшую TCP-проверку, или null.
     */
    private suspend fun pickReachableCachedConfig(requestedServerId: String): XrayModel? {
        val all = sharedManager.getAllCachedVpnConfigs()
        if (all.isEmpty()) return null
        // The requested id comes first, then the rest in sorted id order. For example, cached {c,
        // a, b} with b requested gives b, a, c. If b is not cached, the order is a, b, c.
        val order = buildList {
            all[requestedServerId]?.let { add(requestedServerId to it) }
            all.keys.sorted().forEach { id ->
                if (id != requestedServerId) add(id to all.getValue(id))
            }
        }
        // All probes in this loop record the same timestamp, taken before the first probe.
        val now = Clock.System.now().toEpochMilliseconds()
        for ((serverId, config) in order) {
            // Entries with empty outbounds are skipped without recording any quality.
            if (config.outbounds.isEmpty()) continue
            if (firstProxyVnextEndpoint(config) == null) {
                println("[VpnFeature] Cached serverId=$serverId has no vnext endpoint for probe, skipping")
                sharedManager.putVpnCacheQuality(
                    serverId,
                    VpnCacheEndpointQuality(false, null, now)
                )
                continue
            }
            // Probes run one after another, so the worst case waits for every cached entry in
            // turn.
            val r = probeVpnConfigEndpoint(config)
            sharedManager.putVpnCacheQuality(
                serverId,
                VpnCacheEndpointQuality(r.success, r.latencyMs, now)
            )
            if (r.success) {
                println("[VpnFeature] Picked reachable cached config serverId=$serverId")
                return config
            }
            println("[VpnFeature] Cached serverId=$serverId unreachable (TCP probe), trying next")
        }
        // A null result here leads turnVPNOn to call onError.
        return null
    }

    companion object {
        /**
         * This is the most backend fetches that one prefetch call runs at the same time.
         */
        private const val PREFETCH_PARALLELISM = 3

        /**
         * Both patterns are only matched against lowercased input in isIpTarget. The IPv6 pattern
         * lists lowercase hex digits only, so it depends on that lowercasing.
         */
        private val ipRegex = Regex("^\\d{1,3}(\\.\\d{1,3}){3}(?:/\\d{1,2})?$")
        private val ipv6Regex = Regex("^[0-9a-f]{0,4}(:[0-9a-f]{0,4}){2,7}(?:/\\d{1,3})?$")
    }
}
