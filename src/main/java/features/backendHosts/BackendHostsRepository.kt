package features.backendHosts

import core.constants.ApiRoutes
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.platformDebugLog
import utils.preferences.SharedManager

class BackendHostsRepository(
    private val httpClient: HttpClient,
    private val sharedManager: SharedManager,
) {
    suspend fun fetch(): Result<BackendHostsResponse> = withContext(Dispatchers.IO) {
        // No request is sent without a stored token; the failure carries the message no_jwt.
        if (sharedManager.token.isBlank()) {
            platformDebugLog("[BackendHosts] GET /api/v2/get/backend/hosts skipped: no JWT")
            return@withContext Result.failure(IllegalStateException("no_jwt"))
        }
        // baseUrl is only logged; the request URL comes from ApiRoutes.GetBackendHosts through the
        // client's configuration.
        val baseUrl = sharedManager.currentActiveBackendBaseUrl().trimEnd('/')
        platformDebugLog("[BackendHosts] GET /api/v2/get/backend/hosts start | baseUrl=$baseUrl")
        // This Result is the function's return value; exceptions from the request or body decoding
        // become a failure after logging.
        runCatching {
            val response = httpClient.get(ApiRoutes.GetBackendHosts)
            response.body<BackendHostsResponse>()
        }.onSuccess { body ->
            platformDebugLog("[BackendHosts] GET /api/v2/get/backend/hosts OK | prod=${body.prod.size} debug=${body.debug.size}")
        }.onFailure { e ->
            platformDebugLog("[BackendHosts] GET /api/v2/get/backend/hosts FAILED | ${e.message ?: e::class.simpleName}")
        }
    }
}
