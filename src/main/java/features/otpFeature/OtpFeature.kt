/*
 * Runs a two-step email one-time-code flow against the backend through the Ktor client. sendEmail
 * posts the address with device details, locale and the caller's uuid, and returns the session
 * string from the reply. checkCode posts a code with a session, stores any returned token in
 * SharedManager and then asks BackendHostsCoordinator for a background refresh. Both calls run on
 * Dispatchers.IO and report exceptions through Result instead of throwing.
 */
package features.otpFeature

import core.Injector
import core.constants.ApiRoutes
import features.backendHosts.BackendHostsCoordinator
import features.otpFeature.requests.CheckCodeRequest
import features.otpFeature.requests.SendEmailRequest
import features.otpFeature.responses.CheckCodeResponse
import features.otpFeature.responses.SendEmailResponse
import features.userDataFeature.getCurrentLocale
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.device_info.getDeviceInfo
import utils.preferences.SharedManager

class  OtpFeature (
    private val httpClient: HttpClient,
    private val sharedManager:SharedManager
): IOTPFeature {
    override suspend fun sendEmail(email: String, uuid: String): Result<String> {
        return withContext(Dispatchers.IO) {
            return@withContext runCatching {
                val deviceInfo = getDeviceInfo()
                val response : SendEmailResponse = httpClient.post(
                    ApiRoutes.OTP.SendEmail
                ) {
                    contentType(ContentType.Application.Json)
                    setBody(
                        SendEmailRequest(
                            email = email,
                            platform = deviceInfo.platform,
                            appVersion = deviceInfo.appVersion,
                            deviceModel = deviceInfo.deviceModel,
                            osVersion = deviceInfo.osVersion,
                            lang = getCurrentLocale(),
                            uuid = uuid
                        )
                    )
                }.body()
                // Only the session field of the reply is returned, and the rest of
                // SendEmailResponse is dropped.
                return@runCatching response.session
            }
        }
    }

    override suspend fun checkCode(code: String, session: String): Result<Boolean> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val response: CheckCodeResponse = httpClient.post(
                    ApiRoutes.OTP.VerifyCode
                ) {
                    contentType(ContentType.Application.Json)
                    setBody(CheckCodeRequest(code, session))
                }.body()
                // A null token leaves the previously stored token untouched.
                response.token?.let { sharedManager.token = it }
                if (response.token != null) {
                    // The inner runCatching swallows any failure from the coordinator lookup or
                    // refresh, so the token outcome alone decides the result.
                    runCatching {
                        Injector.core
                            .get<BackendHostsCoordinator>()
                            .scheduleBackgroundRefreshFromApiIfJwtPresent()
                    }
                }
                // A reply without a token yields success(false), while network or parse errors
                // yield a failed Result.
                response.token != null
            }
        }
    }
}
