package core.managers.vpnManager.models

import kotlinx.serialization.Serializable

// JSON-compatible model
@Serializable(with = Int32RangeSerializer::class)
data class Int32Range(
    val from: Int = 0,
    val to: Int = 0
)
