/*
 * Adds the configured app API token header to non-OPTIONS requests whose path starts with
 * /api/v2/, or logs a warning when the token is blank. Every request is then passed on.
 */
package core.interceptors

import core.network.AppApiKeyConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.http.HttpMethod
import utils.networkEndpointLog

fun HttpClient.appApiKeyInterceptor(config: AppApiKeyConfig) {
    plugin(HttpSend).intercept { builder ->
        if (builder.method == HttpMethod.Options) {
            execute(builder)
        } else {
            val path = builder.encodedPathOrSlash()
            if (path.startsWith("/api/v2/")) {
                val token = config.token
                if (token.isNotBlank()) {
                    builder.headers.append(config.headerName, token)
                } else {
                    networkEndpointLog(
                        "[Api] WARNING: v2 $path but app API token is empty (no ${config.headerName})",
                    )
                }
            }
            execute(builder)
        }
    }
}
