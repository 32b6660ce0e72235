/*
 * Builds Ktor clients on MockEngine, with settings for success checks, base URL, resources and
 * JSON, so repositories can be tested against handler-supplied responses. respondJson is the usual
 * handler reply.
 */
package testing

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.HttpRequestData
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/** A client configured like the app's, answering from [handler] instead of a server. */
fun mockClient(handler: suspend MockRequestHandleScope.(HttpRequestData) -> io.ktor.client.request.HttpResponseData) =
    HttpClient(MockEngine(handler)) {
        // With expectSuccess, any non-2xx response throws in the client, which lets repositories
        // turn errors into failed Results.
        expectSuccess = true
        // Relative request paths are resolved against this base URL.
        defaultRequest { url("https://backend.test") }
        // The Resources plugin lets type-safe resource classes be turned into request URLs.
        install(Resources)
        // ignoreUnknownKeys lets responses carry extra fields, such as unknownTopLevel, without
        // failing decoding.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }

/**
 * The JSON content type tells ContentNegotiation to decode the body with the JSON converter.
 */
fun MockRequestHandleScope.respondJson(body: String, status: HttpStatusCode = HttpStatusCode.OK) =
    respond(body, status, headersOf(HttpHeaders.ContentType, "application/json"))
