/*
 * Holds one routing rule, its match fields and its target outbound tag, as a serializable record.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * inboundTag and port are left out of the output while they equal their null defaults, even if the
 * encoder writes defaults; outboundTag has no default, so every rule must set it.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class RoutingRule(
    val type: String="field",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val inboundTag: List<String>? = null,
    val domain: List<String> = emptyList(),
    val ip: List<String> = emptyList(),
    val network: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val port: String? = null,
    val outboundTag: String
)
