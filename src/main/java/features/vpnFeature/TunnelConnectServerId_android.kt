package features.vpnFeature

// Nothing to store on Android.
actual fun rememberTunnelConnectServerIdForPacketTunnel(serverId: String) {
}

/**
 * Also a no-op on Android; the flag is not kept.
 */
actual fun rememberTunnelFakeDnsEnabledForPacketTunnel(enabled: Boolean) {
}
