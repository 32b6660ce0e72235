package core.interceptors

import core.Injector
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.request.setHost
import utils.events.HostManager

/**
 * Runs on every request, so a host change in HostManager applies from the next request onward.
 */
fun HttpClient.hostInterceptor() = plugin(HttpSend).intercept { sender, builder ->
    val host = Injector.core.scopeRegistry.rootScope.get<HostManager>().hostUrl.value
    // An empty host leaves the host already set on the request unchanged.
    if (host.isNotEmpty()) {
        builder.setHost(host)
    }
    sender.execute(builder)
}
