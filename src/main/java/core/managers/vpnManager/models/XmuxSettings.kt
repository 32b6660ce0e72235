/*
 * Serializable settings that bundle five Int32Range limits with a Long keep-alive period; every
 * field has a default, so encoded data may leave any out.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable

@Serializable
data class XmuxSettings(
    val maxConcurrency: Int32Range = Int32Range(),
    val maxConnections: Int32Range = Int32Range(),
    val cMaxReuseTimes: Int32Range = Int32Range(),
    val hMaxRequestTimes: Int32Range = Int32Range(),
    val hMaxReusableSecs: Int32Range = Int32Range(),
    val hKeepAlivePeriod: Long = 0
)
