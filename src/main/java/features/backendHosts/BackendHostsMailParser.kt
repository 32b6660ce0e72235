package features.backendHosts

import kotlinx.serialization.json.Json
import utils.preferences.preferencesJson

private val json: Json
    get() = preferencesJson

/**
 * Extracts the first balanced `{ ... }` JSON object from mail body text and decodes it;
 * returns null when none is found or decoding fails.
 */
fun parseBackendHostsMailBody(raw: String): BackendHostsResponse? {
    val text = raw.trim()
    if (text.isEmpty()) return null
    val slice = extractJsonObjectBlock(text) ?: return null
    return runCatching {
        json.decodeFromString(BackendHostsResponse.serializer(), slice)
    }.getOrNull()
}

/**
 * Braces inside string literals are skipped, e.g. `Hi {"a":"}"} bye` yields `{"a":"}"}`.
 */
private fun extractJsonObjectBlock(s: String): String? {
    // Only the block starting at the first '{' is tried; later objects are ignored.
    val start = s.indexOf('{')
    if (start < 0) return null
    var depth = 0
    var inString = false
    var escape = false
    var i = start
    while (i < s.length) {
        val c = s[i]
        when {
            escape -> escape = false
            // Escapes count only inside strings, so `\"` does not end the string.
            c == '\\' && inString -> escape = true
            c == '"' -> inString = !inString
            !inString -> when (c) {
                '{' -> depth++
                '}' -> {
                    depth--
                    if (depth == 0) return s.substring(start, i + 1)
                }
            }
        }
        i++
    }
    // More opening than closing braces gives null.
    return null
}
