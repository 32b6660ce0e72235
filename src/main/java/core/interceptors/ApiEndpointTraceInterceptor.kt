/*
 * Installs an HttpSend interceptor that logs each request on its way out and its outcome on
 * return, changing neither. It builds the origin from the scheme, the host and any non-default
 * port, and notes which auth headers are set. After sending it logs the status, or logs the
 * failure and rethrows it.
 */
package core.interceptors

import core.network.AppApiKeyConfig
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import utils.networkEndpointLog

private const val BODY_SNIPPET_MAX = 480

fun HttpClient.apiEndpointTraceInterceptor(config: AppApiKeyConfig) {
    plugin(HttpSend).intercept { builder ->
        val url = builder.url
        val path = builder.encodedPathOrSlash()
        val host = url.host
        val scheme = url.protocol.name
        val port = url.port
        val defaultForScheme = url.protocol.defaultPort
        // A port equal to the scheme default, or 0 meaning unset, is omitted: https on 443 gives
        // "", and on 8443 gives ":8443".
        val portPart =
            if (port == defaultForScheme || port == 0) {
                ""
            } else {
                ":$port"
            }
        val endpoint = "$scheme://$host$portPart"
        if (host.isBlank()) {
            networkEndpointLog(
                "[Api] WARNING: empty host (HostManager/defaultRequest?) path=$path",
            )
        }
        // Logs presence, not values; the app token shows only if the key interceptor ran before
        // this one.
        val hasBearer = builder.headers[HttpHeaders.Authorization] != null
        val hasAppToken = builder.headers[config.headerName] != null
        networkEndpointLog(
            "[Api] --> ${builder.method.value} $endpoint$path " +
                "bearer=$hasBearer ${config.headerName}=$hasAppToken",
        )
        try {
            @Suppress("TooGenericExceptionCaught")
            val call = execute(builder)
            networkEndpointLog("[Api] <-- ${call.response.status.value} $endpoint$path")
            call
        } catch (e: ClientRequestException) {
            // A failed body read yields an empty snippet, so the original exception is still
            // rethrown.
            val body = runCatching { e.response.bodyAsText() }.getOrNull().orEmpty()
            val snippet = body.replace('\n', ' ').take(BODY_SNIPPET_MAX)
            networkEndpointLog(
                "[Api] xx ${e.response.status.value} $endpoint$path bodySnippet=$snippet",
            )
            throw e
        } catch (t: Throwable) {
            networkEndpointLog(
                "[Api] xx ${t::class.simpleName} $endpoint$path msg=${t.message?.take(200)}",
            )
            throw t
        }
    }
}
