/*
 * Implements the user-data calls over a Ktor HttpClient with typed resource routes. Each method
 * moves to the IO dispatcher, sends one GET or POST, and decodes the JSON reply into its expected
 * type. runCatching wraps the whole request, so connection, HTTP client or decoding errors come
 * back as a failed Result instead of being thrown. Only checkVersion reads device info before
 * posting.
 */
package features.userDataFeature

import androidx.compose.ui.text.intl.Locale
import core.constants.ApiRoutes
import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import features.userDataFeature.requests.CheckVersionRequest
import features.userDataFeature.requests.PushTokenRequest
import features.userDataFeature.responses.BannerResponse
import features.userDataFeature.responses.MessageResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import utils.device_info.getDeviceInfo

// Only "ru" is supported besides the default "en".
fun getCurrentLocale(): String {
    // Any other language falls back to English, so a device set to "de" yields "en".
    return when (Locale.current.language) {
        "en" -> "en"
        "ru" -> "ru"
        else -> "en"
    }
}

/**
 * One client serves every call, and typed body decoding depends on that client having JSON content
 * negotiation installed.
 */
class UserDataFeature(
    private val httpClient: HttpClient
) : IUserDataFeature {

    override suspend fun getServers(): Result<List<Server>> = withContext(Dispatchers.IO) {
        runCatching {
            // A reply that is not a JSON array of server objects ends up as a failed Result.
            httpClient.get(ApiRoutes.GetServerStates).body<List<Server>>()
        }
    }

    override suspend fun getClientStats(): Result<ClientStats> = withContext(Dispatchers.IO) {
        runCatching {
            httpClient.post(ApiRoutes.PostClientStats) {
                contentType(ContentType.Application.Json)
                // Sends "{}" rather than no body, so the POST carries a JSON document matching its
                // declared content type.
                setBody(buildJsonObject { }) // пустое тело
            }.body<ClientStats>()
        }
    }

    override suspend fun checkVersion(): Result<MessageResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // Reading device info sits inside runCatching, so a failure here also becomes a failed
            // Result.
            val info = getDeviceInfo()
            httpClient.post(ApiRoutes.PostCheckOsVersion) {
                contentType(ContentType.Application.Json)
                // A missing platform or app version is sent as an empty string, so the request
                // still goes out.
                setBody(CheckVersionRequest(info.platform ?: "", info.appVersion ?: ""))
            }.body<MessageResponse>()
        }
    }

    override suspend fun postPushToken(token: String): Result<MessageResponse> = withContext(Dispatchers.IO) {
        runCatching {
            httpClient.post(ApiRoutes.PostPushSaveToken) {
                contentType(ContentType.Application.Json)
                setBody(PushTokenRequest(token))
            }.body<MessageResponse>()
        }
    }

    override suspend fun getBanners(): Result<List<BannerResponse>> = withContext(Dispatchers.IO){
        runCatching {
            httpClient.get(ApiRoutes.GetShowLinkOnmain) {
                contentType(ContentType.Application.Json)
            }.body<List<BannerResponse>>()
        }
    }
}
