/*
 * Reports transport-layer failures to BackendHostsCoordinator and rethrows every exception
 * unchanged, so callers still see the original error.
 */
package core.interceptors

import features.backendHosts.BackendHostsCoordinator
import features.backendHosts.isTransportLayerFailure
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin

fun HttpClient.backendHostsTransportInterceptor() {
    plugin(HttpSend).intercept { builder ->
        val path = builder.url.pathSegments.joinToString("/", prefix = "/")
        // The host-list request's own failures are not reported. The match is case-insensitive and
        // can fall anywhere in the path, so a longer path containing it also counts.
        val isBackendHostsRequest = path.contains(
            other = "get/backend/hosts",
            ignoreCase = true,
        )
        try {
            execute(builder)
        } catch (t: Throwable) {
            if (!isBackendHostsRequest && isTransportLayerFailure(t)) {
                BackendHostsCoordinator.notifyTransportFailureFromInterceptor()
            }
            throw t
        }
    }
}
