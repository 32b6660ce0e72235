/*
 * View-model contract behind the main VPN button. It offers actions for subscribing, choosing
 * servers, toggling the VPN, deleting the account, signing out, rating and sharing. It exposes its
 * state as Decompose Values and coroutine StateFlows.
 */
package presentation.modules.mainVPNButton

import com.arkivanov.decompose.value.Value
import features.subscriptionFeature.responses.ClientStats
import features.subscriptionFeature.responses.Server
import features.userDataFeature.responses.BannerResponse
import kotlinx.coroutines.flow.StateFlow
import utils.extensions.Optional

interface IMainVPNButtonViewModel {
    fun openSubscribe()

    fun openServers()
    fun changeVpnState()

    fun onAcceptDeleteAccountFromDialog()
    fun onDeleteAccountTapped()

    fun onAcceptSignOutFromDialog()
    fun onRateAppTapped()
    /**
     * The caller supplies the text to share.
     */
    fun onShareAppTapped(shareText: String)

    fun onSignOutTapped()
    fun logOut()
    //конец подписки в ISO-8601
    val subscriptionEndIso: StateFlow<String?>
    val clickCount: Value<String>
    val vpnButtonState: Value<VpnState>
    val selectedServer: Value<Optional<Server>>
    val banners: Value<List<BannerResponse>>
    val clientStats: Value<Optional<ClientStats>>
    val connectionTimeState: Value<Long>
    /**
     * The type is nullable, so it has a third state besides true and false.
     */
    val isSubscribed: StateFlow<Boolean?>
    fun recreateVpnIfActive()
}
