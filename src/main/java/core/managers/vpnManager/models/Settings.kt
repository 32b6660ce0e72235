package core.managers.vpnManager.models

import java.util.ArrayList
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable

/**
 * Opt-in is needed for experimental EncodeDefault. An empty vnext list and a null packetEncoding
 * are dropped from output.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class Settings(
    // Both fields are written only when they differ from their defaults
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var vnext: ArrayList<Vnext> = arrayListOf(),
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var packetEncoding: String? = null
)
