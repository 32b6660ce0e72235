/*
 * Hosts the Compose UI and turns VPN start requests that arrive as broadcasts into a foreground
 * start of HevSocks5TunnelService. A key-80 broadcast on the activity action carries a JSON
 * payload whose fields are parsed into the pending fields. After a two-second delay it then either
 * asks the system for VPN consent or starts the service directly. The consent callback reads the
 * pending fields back, so they must be written before the consent screen is launched. A second
 * receiver turns key-4 and key-41 broadcasts on the service action into a key-41 broadcast on the
 * vpnManager action, while onCreate publishes the instance, copies geo data assets off the main
 * thread, builds the retained root component and, on phones only, starts update checks.
 */
package com.brivoFen.gagarin

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.arkivanov.decompose.retainedComponent
import com.mmk.kmpnotifier.permission.permissionUtil
import com.brivoFen.gagarin.service.HevSocks5TunnelService
import com.brivoFen.gagarin.utils.Utils
import com.brivoFen.gagarin.utils.force_update.UpdateManager
import androidx.compose.runtime.Composable
import dev.ellezo.rinku.compose.ext.DeepLinkListener
import dev.ellezo.rinku.compose.ext.Rinku
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import presentation.navigation.root.DefaultRootComponent
import presentation.navigation.root.RootScreen
import utils.events.KotlinBus
import utils.events.VpnNotGrantedPermission
import utils.isTV

/**
 * Main activity for Gagarin VPN application.
 * 
 * Handles:
 * - VPN permission requests and service lifecycle
 * - Asset copying (geosite.dat, geoip.dat)
 * - Update manager initialization
 * - UI rendering with Compose
 */

class MainActivity : ComponentActivity() {
    companion object {

        /**
         * Assigned at the start of each onCreate, so after a recreation it refers to the newest
         * activity; reading it before the first onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: MainActivity
            private set
    }
    /**
     * The pending fields are written only by msgReceiver and read only by the consent callback; an
     * empty server id means none, and startVpnService then leaves that extra out.
     */
    private var pendingVpnServerId: String = ""

    private var pendingFakeDnsEnabled: Boolean = false
    private var pendingExperimentalIpv6Tunnel: Boolean = false

    /**
     * Null means the service intent gets no xrayConfigJson extra.
     */
    private var pendingXrayConfigJson: String? = null

    private val permissionUtil by permissionUtil()
    private var updateManager: UpdateManager? = null

    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the activity reaches STARTED.
     */
    private val requestVpnPermission = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // The result callback has no access to the request that launched it, so it rebuilds
            // the call from the pending fields stored just before the launch.
            startVpnService(pendingXrayConfigJson, pendingFakeDnsEnabled, pendingExperimentalIpv6Tunnel, pendingVpnServerId)
        } else {
            // If the user declined the permission, wait 0.5 seconds and publish a not-granted event
            lifecycleScope.launch {
                delay(500)
                KotlinBus.publish(VpnNotGrantedPermission)
            }
        }
    }

    private val requestAllPermissions = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        Log.d("MainActivity", "All permissions request result: $permissions")
        
        // A key absent from the result map compares as not granted, because null == true is false.
        val notificationGranted = permissions[Manifest.permission.POST_NOTIFICATIONS] == true
        
        if (notificationGranted) {
            Log.d("MainActivity", "Notification permission granted")
        } else {
            Log.w("MainActivity", "Notification permission denied")
        }
        
    }

    private val msgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("MessageReceived", "yep")
            // With no key extra the default 0 matches no branch, so the broadcast is ignored.
            val key = intent.getIntExtra("key", 0)
            if (key == 80) {
                val content = intent.getStringExtra("content")
                var parsedXrayConfig: String? = null
                var parsedFakeDns = false
                var parsedIpv6Experimental = false
                var parsedVpnServerId = ""
                // Each JSON field is optional and keeps its default when absent. A throw part way
                // through keeps the fields parsed before it, for example a valid xrayConfigJson
                // followed by fakeDnsEnabled set to 5 leaves the config set and the flags false.
                try {
                    if (!content.isNullOrBlank()) {
                        val json = JSONObject(content)
                        if (json.has("xrayConfigJson")) {
                            parsedXrayConfig = json.getString("xrayConfigJson")
                        }
                        if (json.has("fakeDnsEnabled")) {
                            parsedFakeDns = json.getBoolean("fakeDnsEnabled")
                        }
                        if (json.has("experimentalIpv6Tunnel")) {
                            parsedIpv6Experimental = json.getBoolean("experimentalIpv6Tunnel")
                        }
                        if (json.has("vpnServerId")) {
                            // Unlike getString, optString turns a non-string value into text, so a
                            // numeric id 12 becomes "12".
                            parsedVpnServerId = json.optString("vpnServerId", "")
                        }
                    }
                } catch (e: Exception) {
                }

                // The pending fields are overwritten on every key-80 message, even a blank one, so
                // values from an earlier request never carry over.
                pendingXrayConfigJson = parsedXrayConfig
                pendingFakeDnsEnabled = parsedFakeDns
                pendingExperimentalIpv6Tunnel = parsedIpv6Experimental
                pendingVpnServerId = parsedVpnServerId

                // prepare returns an Intent when the user still has to approve this app as the
                // VPN, and null when approval already exists.
                val intent = VpnService.prepare(this@MainActivity)

                if (intent != null) {
                    
                    // Both branches wait 2000 ms on the main looper, so the launch and the service
                    // start run on the UI thread.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        requestVpnPermission.launch(intent)
                    }, 2000)
                } else {
                   
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        // Uses the locally parsed values rather than the pending fields, so a
                        // later broadcast inside the delay does not change what this start uses.
                        // The consent path, by contrast, reads the pending fields only when the
                        // user answers.
                        startVpnService(parsedXrayConfig, parsedFakeDns, parsedIpv6Experimental, parsedVpnServerId)
                    }, 2000)
                }
            }
        }
    }

    private val serviceMsgReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("MainActivity", "Service message received: ${intent.action}, key: ${intent.getIntExtra("key", 0)}")
            val key = intent.getIntExtra("key", 0)
            
            // Keys 41 and 4 produce the same outgoing key-41 broadcast, and any other key is
            // ignored.
            when (key) {
                41 -> {
                    Log.d("MainActivity", "Received MSG_STATE_STOP_SUCCESS from service")
                    val vpnIntent = Intent("com.gagarin.action.vpnManager")
                    vpnIntent.putExtra("key", 41)
                    sendBroadcast(vpnIntent)
                }
                4 -> {
                    // MSG_STATE_STOP is forwarded as MSG_STATE_STOP_SUCCESS
                    Log.d("MainActivity", "Received MSG_STATE_STOP from service")
                    val vpnIntent = Intent("com.gagarin.action.vpnManager")
                    vpnIntent.putExtra("key", 41)
                    sendBroadcast(vpnIntent)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before anything else so that code reached from the rest of onCreate can already use
        // INSTANCE.
        INSTANCE = this

        // Set orientation based on device type - phones use portrait, TV uses landscape
        if (isTV(this)) {
            // SENSOR_LANDSCAPE still lets the screen flip between the two landscape directions.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Request notification permission only on phones (not TV)
        if (!isTV(this)) {
            permissionUtil.askNotificationPermission()
        }

        // Register broadcast receivers with platform-specific flags
        ContextCompat.registerReceiver(this, msgReceiver, IntentFilter("com.gagarin.action.activity"), ContextCompat.RECEIVER_NOT_EXPORTED)
        // RECEIVER_NOT_EXPORTED limits both receivers to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, serviceMsgReceiver, IntentFilter("com.gagarin.action.service"), ContextCompat.RECEIVER_NOT_EXPORTED)

        // Returns at once because the copy runs on the IO dispatcher, so the UI can be built
        // before the files exist.
        copyAssets()

        // retainedComponent keeps the root component across configuration changes, and the lambda
        // runs only when no retained instance exists.
        val root = retainedComponent {
            DefaultRootComponent(
                componentContext = it
            )
        }

        initUpdateManager()

        setContent {
            Rinku {
                RootScreen(root)
                // Placed inside Rinku so the listener receives incoming links; it only logs them.
                listenDeeplink()
            }
        }
    }

    @Composable
    private fun listenDeeplink() = DeepLinkListener { link -> Log.i("MainActivity", "Deep link: ${link.data}") }

    /**
     * Creates the update manager with this activity and checks for app updates.
     */
    private fun initUpdateManager() {
        // Skip update checks on TV
        if (isTV(this)) {
            // On TV updateManager stays null, so the safe calls in onResume and onActivityResult
            // do nothing.
            return
        }

        // The update check starts as soon as the manager is built, during onCreate.
        updateManager = UpdateManager(
            activity = this,
        ).also { it.checkUpdate() }
    }

    /**
     * Unregister broadcast receivers on activity destruction.
     */
    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call is guarded separately and a failure on the first does not skip
        // the second.
        try {
            unregisterReceiver(msgReceiver)
        } catch (e: Exception) {
            Log.w("MainActivity", "Failed to unregister msgReceiver: ${e.message}")
        }
        try {
            unregisterReceiver(serviceMsgReceiver)
        } catch (e: Exception) {
            Log.w("MainActivity", "Failed to unregister serviceMsgReceiver: ${e.message}")
        }
        super.onDestroy()
    }

    /**
     * Copy geosite.dat and geoip.dat from assets to the user asset folder if they are missing there.
     */
    private fun copyAssets() {
        val extFolder = Utils.userAssetPath(this)
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val geo = arrayOf("geosite.dat", "geoip.dat")
                // Only geosite.dat and geoip.dat from the asset root are copied, and only when
                // missing from the target folder. An existing file is never replaced, so if
                // geoip.dat is already there only geosite.dat is written.
                assets.list("")
                    ?.filter { geo.contains(it) }
                    ?.filter { !File(extFolder, it).exists() }
                    ?.forEach { name ->
                        val target = File(extFolder, name)
                        assets.open(name).use { input ->
                            FileOutputStream(target).use { output ->
                                input.copyTo(output)
                            }
                        }
                        Log.i("com.brivoFen.gagarin", "Copied from apk assets folder to ${target.absolutePath}")
                    }
            } catch (e: Exception) {
                // Any failure stops the remaining copies and is only logged.
                Log.e("com.brivoFen.gagarin", "asset copy failed", e)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateManager?.onResume()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the request and result codes on so the update manager can handle results of
        // screens it launched.
        updateManager?.onActivityResult(requestCode, resultCode)
    }

    private fun startVpnService(
        xrayConfigJson: String? = null,
        fakeDnsEnabled: Boolean = false,
        experimentalIpv6Tunnel: Boolean = false,
        vpnServerId: String = ""
    ) {
        Log.d("MainActivity", "Starting VPN service fakeDns=$fakeDnsEnabled ipv6Exp=$experimentalIpv6Tunnel serverId=$vpnServerId")
        try {
            // The two booleans are always put on the intent, but the config and server id are
            // added only when non-blank, so the service has to handle those extras being absent.
            val serviceIntent = Intent(this, HevSocks5TunnelService::class.java)
            if (!xrayConfigJson.isNullOrBlank()) {
                serviceIntent.putExtra("xrayConfigJson", xrayConfigJson)
            }
            if (vpnServerId.isNotBlank()) {
                serviceIntent.putExtra("vpnServerId", vpnServerId)
            }
            serviceIntent.putExtra("fakeDnsEnabled", fakeDnsEnabled)
            serviceIntent.putExtra("experimentalIpv6Tunnel", experimentalIpv6Tunnel)
            startForegroundService(serviceIntent)
            Log.d("MainActivity", "VPN service start intent sent")
        } catch (e: SecurityException) {
            Log.e("MainActivity", "SecurityException when starting VPN service: ${e.message}", e)
        } catch (e: Exception) {
            Log.e("MainActivity", "Exception when starting VPN service: ${e.message}", e)
        }
    }
}
