/*
 * Manages the session: check reads the stored token, while logOut and removeAccount post an empty
 * JSON body on the IO dispatcher, then clear local credentials whether or not the request
 * succeeds. Both wrap failures in a Result rather than throwing.
 */
package features.authFeature

import com.russhwolf.settings.Settings
import core.constants.ApiRoutes
import features.pushFeature.PushNotificationManager
import io.ktor.client.HttpClient
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import utils.preferences.SharedManager

class AuthFeature(
    private val httpClient: HttpClient,
    private val storage: Settings,
    private val sharedManager: SharedManager
) : IAuthFeature {
    /**
     * Treats any non-empty stored token as signed in; no server call verifies it.
     */
    override fun check() = sharedManager.token.isNotEmpty()

    override suspend fun logOut(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            httpClient.post(ApiRoutes.ManageAccount.PostLogOut) {
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { })
            }

            removeTokens()
        }.recoverCatching {
            // Local tokens are cleared even when the request fails; the error is still reported.
            removeTokens()
            throw it
        }
    }

    /**
     * Same flow as logOut but against the account-deletion route, so local tokens are wiped even
     * if the server did not delete the account.
     */
    override suspend fun removeAccount(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            httpClient.post(ApiRoutes.ManageAccount.PostDeleteAccount) {
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { })
            }

            removeTokens()
        }.recoverCatching {
            // Local tokens are cleared even when the request fails; the error is still reported.
            removeTokens()
            throw it
        }
    }

    /**
     * If removal throws inside runCatching, recoverCatching runs it again; a second failure
     * replaces the original error in the Result.
     */
    private suspend fun removeTokens() {
        PushNotificationManager().removeToken()
        sharedManager.clear()
    }
}
