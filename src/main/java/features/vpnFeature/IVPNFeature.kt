package features.vpnFeature

import kotlinx.coroutines.flow.MutableStateFlow
import presentation.modules.mainVPNButton.VpnState

interface IVPNFeature {

    fun requestForCurrentState()

    fun turnVPNOff()

    fun deleteXrayConfig()

    /**
     * Failure is reported through onError rather than by throwing.
     */
    suspend fun turnVPNOn(
        serverId: String,
        onError: () -> Unit,
    )

    /**
     * Заранее получает конфиг Xray для серверов, которых нет в кэше.
     */
    suspend fun prefetchConfigsForUncachedServerIds(serverIds: List<String>)

    /**
     * Mutable, so holders of this interface can also write the button state.
     */
    val vpnButtonState: MutableStateFlow<VpnState>
}
