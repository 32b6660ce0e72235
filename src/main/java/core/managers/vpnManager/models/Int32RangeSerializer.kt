/*
 * Maps Int32Range to and from JSON. Equal ends are written as one number, and other ranges are
 * written as a "from-to" string. Reading accepts a number, a range string or an object with from
 * and to keys, and unparsable input gives a zero range instead of an error. Both directions cast
 * to the Json encoder or decoder, so other formats fail with an error.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

// Serializes a range as a single number or a "from-to" string
object Int32RangeSerializer : KSerializer<Int32Range> {

    /**
     * Reusing the JsonElement descriptor lets one field hold either a number or a string.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Int32Range) {
        val jsonEncoder = encoder as? JsonEncoder
            ?: error("Int32Range must be serialized with Json (JsonEncoder)")
        if (value.from == value.to) {
            // When both ends are equal, output a single number (int)
            jsonEncoder.encodeJsonElement(JsonPrimitive(value.from))
        } else {
            // Otherwise, output "from-to"
            jsonEncoder.encodeJsonElement(JsonPrimitive("${value.from}-${value.to}"))
        }
    }

    override fun deserialize(decoder: Decoder): Int32Range {
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("Int32Range must be deserialized with Json (JsonDecoder)")

        val el = jsonDecoder.decodeJsonElement()
        return parseJsonElement(el)
    }

    // Helper: converts JsonElement (either primitive or object) into Int32Range
    internal fun parseJsonElement(el: JsonElement): Int32Range = when (el) {
        is JsonPrimitive -> {
            // Could be number or string
            if (el.isString) {
                parseRangeString(el.content)
            } else {
                // number
                val n = el.intOrNull ?: el.longOrNull?.toInt() ?: el.doubleOrNull?.toInt() ?: 0
                // Fractional numbers are truncated, so 3.9 fails the int and long reads and
                // becomes Int32Range(3, 3).
                Int32Range(n, n)
            }
        }

        is JsonObject -> {
            // try { "from": x, "to": y }
            val from = el["from"]?.jsonPrimitive?.intOrNull ?: 0
            // Missing or non-integer keys become 0, so {"to": 5} yields Int32Range(0, 5).
            val to = el["to"]?.jsonPrimitive?.intOrNull ?: 0
            Int32Range(from, to)
        }

        else -> Int32Range()
    }

    private fun parseRangeString(s: String): Int32Range {
        val trimmed = s.trim()
        // A blank or whitespace-only string decodes to Int32Range(0, 0).
        if (trimmed.isEmpty()) return Int32Range()

        // limit = 2 splits only at the first dash. "10-20" gives 10 and 20, and "5--3" gives 5 and
        // -3. "-5" leaves an empty first part, which fails toIntOrNull and returns the zero range.
        val parts = trimmed.split('-', limit = 2).map { it.trim() }
        return when (parts.size) {
            1 -> {
                val v = parts[0].toIntOrNull() ?: return Int32Range()
                Int32Range(v, v)
            }

            2 -> {
                val f = parts[0].toIntOrNull() ?: return Int32Range()
                val t = parts[1].toIntOrNull() ?: return Int32Range()
                Int32Range(f, t)
            }

            else -> Int32Range()
        }
    }
}
