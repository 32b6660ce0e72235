/*
 * Declares typed Ktor resource classes for the backend's v2 endpoints, grouped in one object with
 * sub-objects for account management and OTP. Ktor's Resources plugin turns each @Resource path
 * into a URL relative to the client's base URL. Only GetConfig carries a parameter; every other
 * route is a fixed-path object.
 */
package core.constants

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

object ApiRoutes {
    /**
     * This is a getter, so it is re-read on each access: in debug builds it gives the debug host,
     * otherwise the first embedded production URL.
     */
    val host: String
        get() = BackendHostsDefaults.ktorDefaultRequestPlaceholderUrl()

    /**
     * serverId fills the {serverId} path segment, so GetConfig("7") resolves to
     * /api/v2/get/config/7.
     */
    @Serializable
    @Resource("/api/v2/get/config/{serverId}")
    class GetConfig(val serverId: String)

    @Serializable
    @Resource("/api/v2/get/client/geo")
    object GetClientGeo

    @Serializable
    @Resource("/api/v2/check/os/version")
    object PostCheckOsVersion

    @Serializable
    @Resource("/api/v2/push/save_token")
    object PostPushSaveToken

    @Serializable
    @Resource("/api/v2/get/backend/hosts")
    object GetBackendHosts


    @Serializable
    @Resource("/api/v2/get/server/states")
    object GetServerStates

    @Serializable
    @Resource("/api/v2/get/client/stats")
    object PostClientStats

    @Serializable
    @Resource("/api/v2/get/subscription")
    object PostGetSubscription

    @Serializable
    @Resource("/api/v2/create/subscription")
    object PostCreateSubscription


    object ManageAccount {
        @Serializable
        @Resource("/api/v2/delete/account")
        object PostDeleteAccount

        @Serializable
        @Resource("/api/v2/logout")
        object PostLogOut
    }

    object OTP {
        @Serializable
        @Resource("/api/v2/generate_uuid")
        object SendEmail

        @Serializable
        @Resource("/api/v2/generate_token")
        object VerifyCode
    }


    @Serializable
    @Resource("/api/v2/show/link/onmain")
    object GetShowLinkOnmain

}
