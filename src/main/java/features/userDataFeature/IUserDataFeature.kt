/*
 * Declares the user-data network calls, each suspending and handing back its outcome wrapped in a
 * Result rather than a plain value.
 */
package features.userDataFeature

import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import features.userDataFeature.responses.BannerResponse
import features.userDataFeature.responses.MessageResponse

interface IUserDataFeature {
    suspend fun getServers(): Result<List<Server>>
    suspend fun getClientStats(): Result<ClientStats>
    suspend fun getBanners(): Result<List<BannerResponse>>
    suspend fun checkVersion(): Result<MessageResponse>
    /**
     * Sends the given push token and yields the server's message reply.
     */
    suspend fun postPushToken(token: String): Result<MessageResponse>
}
