package core.managers.vpnManager.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

// JSON-compatible model
@Serializable(with = Int32RangeSerializer::class)
data class Int32Range(
    val from: Int = 0,
    val to: Int = 0
) {
    /**
     * Returns the custom serializer, so explicit serializer() lookups keep the number-or-string
     * format.
     */
    companion object {
        fun serializer(): KSerializer<Int32Range> = Int32RangeSerializer
    }
}
