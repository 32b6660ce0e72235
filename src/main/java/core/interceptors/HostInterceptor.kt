package core.interceptors

import core.Injector
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import utils.events.HostManager

/**
 * Runs on every request, so a host change in HostManager applies from the next request onward.
 */
fun HttpClient.hostInterceptor() = plugin(HttpSend).intercept { builder ->
    val host = Injector.core.get<HostManager>().hostUrl.value
    // An empty host leaves the host already set on the request unchanged; a "host:port" value
    // sets both (no port means the scheme's default).
    if (host.isNotEmpty()) {
        builder.url.host = host.substringBefore(':')
        builder.url.port = host.substringAfter(':', "").toIntOrNull() ?: 0
    }
    execute(builder)
}
