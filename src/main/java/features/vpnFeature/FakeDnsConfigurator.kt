/*
 * Rewrites an Xray configuration for fake-IP DNS. It makes sure an outbound tagged dns-out exists,
 * and adds routing rules in front of the existing ones. These rules send DNS from the tun resolver
 * address to that outbound, and send traffic in the fake range to the proxy outbound. It also puts
 * a fakedns server first in the DNS server list. resolveProxyTag supplies a tag of the kind apply
 * expects: the first outbound that is not freedom, blackhole or DNS, or "proxy" when there is
 * none.
 */
package features.vpnFeature

import core.managers.vpnManager.models.Outbound
import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.RoutingConfig
import core.managers.vpnManager.models.RoutingRule
import core.managers.vpnManager.models.Settings
import core.managers.vpnManager.models.XrayModel
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/**
 * Настройка Xray: DNS из tun направляется в `dns-out`, разрешение имён в fakedns,
 * маршрутизация fake-диапазона через прокси.
 */
object FakeDnsConfigurator {
    const val DNS_OUT_TAG = "dns-out"
    const val VPN_TUN_DNS_IP = "100.64.0.2"
    const val FAKE_TRAFFIC_ROUTE_CIDR = "198.18.0.0/15"
    const val FAKE_IP_ALLOCATION_POOL = "198.19.0.0/16"

    /** Тег первого «нормального» outbound, иначе "proxy". */
    fun resolveProxyTag(config: XrayModel): String =
        config.outbounds.firstOrNull { outbound ->
            outbound.protocol != ProtocolType.FREEDOM &&
                outbound.protocol != ProtocolType.BLACKHOLE &&
                outbound.protocol != ProtocolType.DNS
        }?.tag?.takeIf { it.isNotBlank() } ?: "proxy"

    /**
     * Routing is rebuilt from the original config.routing. This gives the same result as using the
     * updated model, because ensureDnsOutbound only changes outbounds.
     */
    fun apply(config: XrayModel, proxyTag: String): XrayModel =
        config
            .ensureDnsOutbound()
            .copy(
                routing = mergeRouting(config.routing, proxyTag),
                dns = mergeDns(config.dns),
            )

    private fun XrayModel.ensureDnsOutbound(): XrayModel {
        // Any outbound already tagged dns-out counts, whatever its protocol, so a second one is
        // never appended.
        if (outbounds.any { it.tag == DNS_OUT_TAG }) return this
        val dnsOut = Outbound(
            protocol = ProtocolType.DNS,
            settings = Settings(),
            tag = DNS_OUT_TAG,
        )
        return copy(outbounds = outbounds + dnsOut)
    }

    /**
     * The three new rules go before the existing ones, so they are checked first. The existing
     * domainStrategy is discarded and always set to IPIfNonMatch. A null routing config yields
     * just the three rules.
     */
    private fun mergeRouting(existing: RoutingConfig?, proxyTag: String): RoutingConfig {
        val dnsToLocal = RoutingRule(
            type = "field",
            outboundTag = DNS_OUT_TAG,
            ip = listOf("$VPN_TUN_DNS_IP/32"),
            network = "udp",
            port = "53",
        )
        // A null port leaves this UDP rule open to every port, unlike the DNS rule, which is
        // limited to port 53.
        val fakeUdp = RoutingRule(
            type = "field",
            outboundTag = proxyTag,
            ip = listOf(FAKE_TRAFFIC_ROUTE_CIDR),
            network = "udp",
            port = null,
        )
        val fakeTcp = RoutingRule(
            type = "field",
            outboundTag = proxyTag,
            ip = listOf(FAKE_TRAFFIC_ROUTE_CIDR),
            network = "tcp",
        )
        return RoutingConfig(
            domainStrategy = "IPIfNonMatch",
            rules = listOf(dnsToLocal, fakeUdp, fakeTcp) + existing?.rules.orEmpty(),
        )
    }

    private fun mergeDns(existing: JsonElement?): JsonObject {
        val dnsObj = existing as? JsonObject ?: buildJsonObject { }
        // If servers holds something other than a JSON array, jsonArray throws.
        val existingServers = dnsObj["servers"]?.jsonArray

        val servers = buildList {
            add(
                buildJsonObject {
                    put("address", JsonPrimitive("fakedns"))
                    put("ipPool", JsonPrimitive(FAKE_IP_ALLOCATION_POOL))
                },
            )
            existingServers?.forEach { el ->
                if (!serverIsFakeDns(el)) add(el)
            }
            if (!hasPlainDnsResolver(existingServers)) {
                add(JsonPrimitive("1.1.1.1"))
            }
        }

        return buildJsonObject {
            // Every key except servers is carried over unchanged, and an existing queryStrategy is
            // kept, so UseIP is only a default.
            dnsObj.forEach { (key, value) ->
                if (key != "servers") put(key, value)
            }
            put("servers", JsonArray(servers))
            if (!dnsObj.containsKey("queryStrategy")) {
                put("queryStrategy", JsonPrimitive("UseIP"))
            }
        }
    }

    /**
     * An object with no address counts as not fakedns, and is kept.
     */
    private fun serverIsFakeDns(el: JsonElement): Boolean =
        when (el) {
            is JsonPrimitive -> el.content == "fakedns"
            is JsonObject -> el["address"]?.jsonPrimitive?.content == "fakedns"
            else -> false
        }

    /**
     * A blank string entry does not count. An object whose address is any string other than
     * fakedns, even an empty one, does count. Elements of other kinds are skipped.
     */
    private fun hasPlainDnsResolver(servers: JsonArray?): Boolean {
        if (servers == null) return false
        for (el in servers) {
            when (el) {
                is JsonPrimitive -> if (el.content != "fakedns" && el.content.isNotBlank()) return true
                is JsonObject -> {
                    val addr = el["address"]?.jsonPrimitive?.content
                    if (addr != null && addr != "fakedns") return true
                }
                else -> {}
            }
        }
        return false
    }
}
