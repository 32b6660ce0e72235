/*
 * Fetches the client's country from the server and normalizes it to an uppercase two-letter code,
 * logging each outcome. A blank stored token short-circuits to a failure without sending any
 * request. Exceptions thrown by the request or by decoding are captured in the returned Result
 * instead of propagating to the caller.
 */
package features.geoFeature

import core.constants.ApiRoutes
import io.github.aakira.napier.Napier
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import utils.preferences.SharedManager

/**
 * `GET /api/v2/get/client/geo` — the client's country as an ISO alpha-2 code.
 * Requires a JWT; without one the call is skipped and fails with `no_jwt`.
 */
class ClientGeoRepository(
    private val httpClient: HttpClient,
    private val sharedManager: SharedManager,
) {
    suspend fun fetchCountryIso2(): Result<String?> {
        if (sharedManager.token.isBlank()) {
            Napier.d("GET /api/v2/get/client/geo skipped: no JWT", tag = TAG)
            return Result.failure(IllegalStateException("no_jwt"))
        }
        // Success can still hold null when the body has no usable two-letter code, for example a
        // country of "USA".
        val result = runCatching {
            httpClient
                .get(ApiRoutes.GetClientGeo)
                .body<ClientGeoResponse>()
                .resolvedAlpha2OrNull()
        }
        result.onSuccess { c ->
            Napier.d("GET /api/v2/get/client/geo OK country=${c ?: "null"}", tag = TAG)
        }
        result.onFailure { e ->
            Napier.d(
                "GET /api/v2/get/client/geo FAILED ${e.message ?: e::class.simpleName}",
                tag = TAG,
            )
        }
        return result
    }

    private companion object {
        const val TAG = "ClientGeo"
    }
}
