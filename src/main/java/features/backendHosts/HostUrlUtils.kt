package features.backendHosts

import io.ktor.http.URLProtocol
import io.ktor.http.Url

private val SCHEME_PREFIX = Regex("""^https?://""", RegexOption.IGNORE_CASE)

/** Host string → `https://host[:port]` with no default port and no path/query. */
internal fun normalizeToBaseUrl(raw: String): String? {
    val trimmed = raw.trim()
    if (trimmed.isEmpty()) return null
    val withScheme = if (trimmed.contains(SCHEME_PREFIX)) trimmed else "https://$trimmed"
    return runCatching {
        val u = Url(withScheme)
        val host = u.host.trim()
        // Returns from the whole function, not just the runCatching block.
        if (host.isEmpty()) return null
        val p = u.port
        if (p == URLProtocol.HTTPS.defaultPort || p == 0) "${URLProtocol.HTTPS.name}://$host"
        else "${URLProtocol.HTTPS.name}://$host:$p"
    }.getOrNull()
}

internal fun baseUrlToKtorHost(baseUrl: String): String? = runCatching {
    val u = Url(baseUrl)
    if (u.port == u.protocol.defaultPort || u.port <= 0) u.host else "${u.host}:${u.port}"
}.getOrNull()

internal fun dedupePreserveOrder(urls: List<String>): List<String> {
    val seen = HashSet<String>()
    return buildList(urls.size) {
        for (item in urls) {
            // The first occurrence wins, and matching is exact, so entries differing only in case
            // both stay.
            if (seen.add(item)) add(item)
        }
    }
}
