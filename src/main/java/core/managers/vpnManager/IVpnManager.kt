/*
 * Declares the VPN control contract: switch on with an XrayModel configuration, switch off,
 * request current state and delete the Xray config. Button state is exposed as a mutable flow that
 * implementations and observers share.
 */
package core.managers.vpnManager

import core.managers.vpnManager.models.XrayModel

import kotlinx.coroutines.flow.MutableStateFlow

import presentation.modules.mainVPNButton.VpnState

interface IVpnManager {
    val vpnButtonState: MutableStateFlow<VpnState>

    fun requestForCurrentState()

    /**
     * serverId falls back to an empty string when the caller omits it.
     */
    fun sendMessageToTurnVPNOn(configuration: XrayModel, serverId: String = "")

    fun sendMessageToTurnVPNOff()

    fun deleteXrayConfig()
}
