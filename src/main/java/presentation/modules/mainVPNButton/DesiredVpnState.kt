/*
 * Two target VPN states, on or off, visible only within this module.
 */
package presentation.modules.mainVPNButton

internal enum class DesiredVpnState { ON, OFF }
