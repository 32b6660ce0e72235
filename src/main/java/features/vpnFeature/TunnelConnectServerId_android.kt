package features.vpnFeature

// Nothing to store on Android.
fun rememberTunnelConnectServerIdForPacketTunnel(serverId: String) {
}

/**
 * Also a no-op on Android; the flag is not kept.
 */
fun rememberTunnelFakeDnsEnabledForPacketTunnel(enabled: Boolean) {
}
