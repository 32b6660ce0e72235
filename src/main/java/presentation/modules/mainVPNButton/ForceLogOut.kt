/*
 * Runs the local logout step only after the VPN-off call has returned.
 */
package presentation.modules.mainVPNButton

suspend fun MainVPNButtonViewModel.forceLogOut() {
    turnOffVpnAndWait()
    localOnForceLogOut()
}
