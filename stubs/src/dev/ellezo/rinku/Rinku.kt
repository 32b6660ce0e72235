// Stand-in for the Rinku deep-link library core (dev.ellezo.rinku, not served): links handed to
// it are parsed and kept until a listener consumes them.
package dev.ellezo.rinku

import java.net.URI
import java.net.URLDecoder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A deep link: the whole link, its path segments and its query parameters. */
data class DeepLink(
    val data: String,
    val pathSegments: List<String>,
    val parameters: Map<String, String>,
)

object Rinku {
    private val deepLinks = MutableStateFlow<DeepLink?>(null)
    val deepLinkFlow: StateFlow<DeepLink?> = deepLinks

    fun handleDeepLink(uri: String) {
        val parsed = runCatching { URI(uri) }.getOrNull() ?: return
        deepLinks.value = DeepLink(
            data = uri,
            pathSegments = listOfNotNull(parsed.host) + parsed.path.orEmpty().split('/').filter { it.isNotEmpty() },
            parameters = parsed.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            },
        )
    }

    /** The pending link, handed out once. */
    fun consumeDeepLink(): DeepLink? = deepLinks.value.also { deepLinks.value = null }
}
