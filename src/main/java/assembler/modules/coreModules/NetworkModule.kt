/*
 * Builds the one Ktor HttpClient shared by all features, taking the engine, SharedManager and
 * AppApiKeyConfig from the Koin graph. Requests default to ApiRoutes.host, JSON decoding tolerates
 * unknown keys, and traffic is logged to Napier. Failed responses pass through a validator that
 * turns an unexpected 401 into a TokenExpired event on KotlinBus. Once built, the client gets five
 * HttpSend interceptors, starting with the bearer token one.
 */
package assembler.modules.coreModules

import core.constants.ApiRoutes
import core.interceptors.apiEndpointTraceInterceptor
import core.interceptors.appApiKeyInterceptor
import core.interceptors.backendHostsTransportInterceptor
import core.interceptors.encodedPathOrSlash
import core.interceptors.hostInterceptor
import core.network.AppApiKeyConfig
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.plugin
import io.ktor.client.plugins.resources.Resources
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.dsl.module
import utils.events.KotlinBus
import utils.events.TokenExpired
import utils.extensions.loge
import utils.preferences.SharedManager

/**
 * Thirty seconds, applied alike to the whole request, to connecting and to socket inactivity.
 */
private const val TIMEOUT = 30_000L

// Requests made before a token exists: no bearer header, and a 401 there is not a token expiry.
internal fun isPreAuthPath(path: String): Boolean =
    path == "/api/v2/generate_uuid" || path == "/api/v2/generate_token"

/**
 * Reads the token on every send, not once, so a token saved after the client is built is picked
 * up; a blank token or a pre-auth path sends the request with no Authorization header.
 */
private fun bearerTokenInterceptor(client: HttpClient, sharedManager: SharedManager) =
    client.plugin(HttpSend).intercept { request ->
        val preAuth = isPreAuthPath(request.encodedPathOrSlash())
        if (!preAuth) {
            val token = sharedManager.token
            if (token.isNotBlank()) {
                request.headers.append(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        // The request is always passed on, so this interceptor only adds a header and never stops
        // a call.
        execute(request)
    }

val networkModule = module {
    // single: one client, with one engine and connection pool, shared by every feature.
    single<HttpClient> {
        val engineFactory = get<HttpClientEngineFactory<*>>()
        val sharedManager = get<SharedManager>()
        val appApiKeyConfig = get<AppApiKeyConfig>()
        val client = HttpClient(engineFactory) {
            // Makes every non-2xx response throw, which is what routes errors into the validator
            // below.
            expectSuccess = true

            defaultRequest {
                url(ApiRoutes.host)
            }

            install(Resources)

            install(HttpTimeout) {
                requestTimeoutMillis = TIMEOUT
                connectTimeoutMillis = TIMEOUT
                socketTimeoutMillis = TIMEOUT
            }

            install(ContentNegotiation) {
                json(Json {
                    prettyPrint = true
                    isLenient = true
                    ignoreUnknownKeys = true
                })
            }

            install(Logging) {
                logger = object : Logger {
                    override fun log(message: String) {
                        Napier.d(message, tag = "HttpClient")
                    }
                }
                level = LogLevel.ALL
                // LogLevel.ALL logs headers and bodies, so the bearer value is masked here.
                sanitizeHeader { header -> header == HttpHeaders.Authorization }
            }

            HttpResponseValidator {
                handleResponseExceptionWithRequest { exception, request ->
                    when (exception) {
                        is ClientRequestException -> {
                            // Example: a 401 from /api/v2/generate_token publishes nothing; a 401
                            // from another path with a stored token publishes TokenExpired; with a
                            // blank token nothing is published, as there was no session to expire.
                            if (exception.response.status == HttpStatusCode.Unauthorized) {
                                val path = request.url.encodedPathOrSlash()
                                if (!isPreAuthPath(path)) {
                                    val token = sharedManager.token
                                    if (token.isNotBlank()) {
                                        loge("Unauthorized")
                                        KotlinBus.publish(TokenExpired)
                                    }
                                }
                            }
                        }

                        is ServerResponseException -> {
                            val exceptionResponse = exception.response
                            loge("Server Error: ${exceptionResponse.status}")
                        }

                        is ResponseException -> {
                            val exceptionResponse = exception.response
                            loge("Response Exception: ${exceptionResponse.status}")
                        }
                    }
                }
            }
        }

        // Each call registers on the client's HttpSend, which needs the finished client, so these
        // follow construction.
        bearerTokenInterceptor(client, sharedManager)
        client.appApiKeyInterceptor(appApiKeyConfig)
        client.hostInterceptor()
        client.backendHostsTransportInterceptor()
        client.apiEndpointTraceInterceptor(appApiKeyConfig)
        client
    }
}
