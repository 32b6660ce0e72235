/*
 * Bus event raised by VpnTunnelFeedback from native code, carrying a server id.
 */
package utils.events

data class VpnSocksPreflightFailed(val serverId: String) : SharedEvents
