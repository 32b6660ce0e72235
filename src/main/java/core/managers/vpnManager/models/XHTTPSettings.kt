/*
 * Describes one set of XHTTP transport options as a single immutable, serializable value. Plain
 * options are strings, flags and numbers, and ranged options use Int32Range. The xmux field nests
 * its own typed settings, while downloadSettings and extra stay as raw JSON trees that this class
 * carries without reading.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every property has a default, so kotlinx.serialization fills any key missing from the input with
 * an empty string, false, zero, an empty map or null instead of failing.
 */
@Serializable
data class XHTTPSettings(
    val host: String = "",
    val path: String = "",
    val mode: String = "",
    val headers: Map<String, String> = emptyMap(),
    val xPaddingBytes: Int32Range? = null,
    val xPaddingObfsMode: Boolean = false,
    val xPaddingKey: String = "",
    val xPaddingHeader: String = "",
    val xPaddingPlacement: String = "",
    val xPaddingMethod: String = "",
    val uplinkHTTPMethod: String = "",
    val sessionPlacement: String = "",
    val sessionKey: String = "",
    val seqPlacement: String = "",
    val seqKey: String = "",
    val uplinkDataPlacement: String = "",
    val uplinkDataKey: String = "",
    val uplinkChunkSize: Int32Range? = null,
    val noGRPCHeader: Boolean = false,
    val noSSEHeader: Boolean = false,
    val scMaxEachPostBytes: Int32Range? = null,
    val scMinPostsIntervalMs: Int32Range? = null,
    val scMaxBufferedPosts: Long = 0L,
    val scStreamUpServerSecs: Int32Range? = null,
    val serverMaxHeaderBytes: Int = 0,
    val xmux: XmuxSettings? = null,
    val downloadSettings: JsonElement? = null,
    val extra: JsonElement? = null
)
