/*
 * Keeps a VpnState flow in step with a background service and sends that service start and stop
 * requests. A receiver registered at construction turns integer codes from broadcasts into button
 * states. Start requests are packed into one JSON string, and stop requests go out both as a
 * direct intent and as a message. The start failure path and a reported preflight error both show
 * ERROR for half a second, then settle on INACTIVE.
 */
package com.brivoFen.gagarin.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import com.brivoFen.gagarin.App
import com.brivoFen.gagarin.utils.MessageUtil
import core.managers.vpnManager.IVpnManager
import core.managers.vpnManager.models.Outbound
import core.managers.vpnManager.models.ProtocolType
import core.managers.vpnManager.models.XrayModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import org.json.JSONObject
import presentation.modules.mainVPNButton.VpnState
import utils.events.KotlinBus
import utils.events.VpnSocksPreflightFailed
import utils.preferences.SharedManager

class DefaultVpnManager(
    private val sharedManager: SharedManager,
    override val vpnButtonState: MutableStateFlow<VpnState> = MutableStateFlow(VpnState.INACTIVE)
) : IVpnManager {

    // Maps service state codes from the broadcast "key" extra to the button state.
    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // A missing key reads as 0, which matches no branch, so the state stays as it was.
            when (intent.getIntExtra("key", 0)) {
                11,
                31 -> vpnButtonState.value = VpnState.ACTIVE
                12,
                41 -> vpnButtonState.value = VpnState.INACTIVE
                32 -> vpnButtonState.value = VpnState.INACTIVE
                // The detail text is empty rather than null when absent; publish failures are only
                // logged, after the state has already gone back to INACTIVE.
                33 -> {
                    val detail = intent.getStringExtra("content").orEmpty()
                    GlobalScope.launch {
                        vpnButtonState.value = VpnState.ERROR
                        delay(500)
                        vpnButtonState.value = VpnState.INACTIVE
                        try {
                            KotlinBus.publish(VpnSocksPreflightFailed(detail))
                        } catch (e: Exception) {
                            Log.e("DefaultVpnManager", "KotlinBus VpnSocksPreflightFailed", e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Registration happens in the constructor, so App.INSTANCE must already be set when Koin first
     * builds this singleton; the receiver is not exported on either branch.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.INSTANCE.registerReceiver(
                msgReceiver,
                IntentFilter("com.gagarin.action.vpnManager"),
                Context.RECEIVER_NOT_EXPORTED,
            )
        } else {
            ContextCompat.registerReceiver(
                App.INSTANCE,
                msgReceiver,
                IntentFilter("com.gagarin.action.vpnManager"),
                ContextCompat.RECEIVER_NOT_EXPORTED,
            )
        }
    }


    override fun requestForCurrentState() {
        MessageUtil.sendMsg2Service(App.INSTANCE, 2, "")
    }

    override fun deleteXrayConfig() {
    }

    override fun sendMessageToTurnVPNOn(configuration: XrayModel, serverId: String) {
        try {
            // This runs inside the try, so an exception here also ends in the ERROR then INACTIVE
            // sequence below.
            SplitTunnelingMmkvSync.applyFrom(sharedManager)
            Log.d("DefaultVpnManager", "sendMessageToTurnVPNOn routing: ${configuration.routing}")

            // first throws if every outbound is FREEDOM, BLACKHOLE or DNS, which sends control to
            // the catch.
            val outboundBean =
                configuration.outbounds.first { it.protocol != ProtocolType.FREEDOM && it.protocol != ProtocolType.BLACKHOLE && it.protocol != ProtocolType.DNS }

            val outboundBeanJson =
                Json.encodeToJsonElement<Outbound>(outboundBean).toString()

            val fullXrayConfigJson = configuration.encodeToString()
            Log.d("DefaultVpnManager", "Full xrayConfigJson length: ${fullXrayConfigJson.length}")

            // The outbound is embedded as a JSON object, the full config as a quoted string and
            // the flags as bare booleans, for example
            // {"outboundBean":{...},"xrayConfigJson":"{...}","fakeDnsEnabled":true,"experimentalIpv6Tunnel":false,"vpnServerId":"s1"}.
            val combinedJson = "{\"outboundBean\":$outboundBeanJson" +
                ",\"xrayConfigJson\":${JSONObject.quote(fullXrayConfigJson)}" +
                ",\"fakeDnsEnabled\":${sharedManager.fakeDnsEnabled}" +
                ",\"experimentalIpv6Tunnel\":${sharedManager.experimentalIpv6Tunnel}" +
                ",\"vpnServerId\":${JSONObject.quote(serverId)}}"

            MessageUtil.sendMsg2Activity(App.INSTANCE, 80, combinedJson)

        } catch (error: Exception) {
            GlobalScope.launch {
                vpnButtonState.value = VpnState.ERROR
                delay(500)
                vpnButtonState.value = VpnState.INACTIVE
            }
        }
    }

    /**
     * Holds the time of the last accepted stop request on the elapsedRealtime clock; it changes
     * only when a request passes the check.
     */
    private var lastStopRequestMs = 0L

    override fun sendMessageToTurnVPNOff() {
        val now = SystemClock.elapsedRealtime()
        // With calls at 5000 ms and 5600 ms, the second is dropped because 600 < 1000; a call at
        // 6100 ms passes because the stored time is still 5000.
        if (now - lastStopRequestMs < 1000) {
            Log.d("DefaultVpnManager", "sendMessageToTurnVPNOff debounced (recent request)")
            return
        }
        lastStopRequestMs = now

        Log.d("DefaultVpnManager", "sendMessageToTurnVPNOff called")

        // Deliver STOP straight to the tunnel service as well as through the message channel.
        try {
            // Any Throwable here is only logged, so the message-channel STOP below is still sent.
            val stopIntent = Intent(App.INSTANCE, HevSocks5TunnelService::class.java)
                .putExtra("command", "STOP")
            val delivered = App.INSTANCE.startForegroundService(stopIntent)
            Log.d(
                "DefaultVpnManager",
                "STOP intent delivered to service, component=$delivered"
            )
        } catch (e: Throwable) {
            Log.w(
                "DefaultVpnManager",
                "STOP intent delivery failed: ${e::class.simpleName}: ${e.message}"
            )
        }

        MessageUtil.sendMsg2Service(App.INSTANCE, 4, "")
        Log.d("DefaultVpnManager", "sendMessageToTurnVPNOff message sent")
    }

}
