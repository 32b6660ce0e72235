/*
 * Runs the device VPN. It builds a tun interface with Android's VpnService, starts libXray from a
 * JSON config carried in the start intent and checks its SOCKS inbound. It then hands a copy of
 * the tun descriptor to the native hev-socks5-tunnel, which forwards tun traffic into that SOCKS
 * port. onStartCommand records the intent and queues startVpnService on a single-thread executor;
 * startVpnService sets addresses, routes, DNS and per-app rules, establishes the tun and calls
 * runHevSocks5Tunnel, which derives the endpoint, writes the hev YAML config and starts the
 * engines in order. stopHevSocks5Tunnel tears everything down once, whichever path reaches it, and
 * progress reaches the UI as numeric messages through MessageUtil.sendMsg2UI.
 */
package com.brivoFen.gagarin.service

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.StrictMode
import android.system.OsConstants
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import com.brivoFen.gagarin.R
import com.brivoFen.gagarin.dto.ERoutingMode
import com.brivoFen.gagarin.utils.MessageUtil
import com.brivoFen.gagarin.utils.Utils
import hev.htproxy.TProxyService
import java.io.File

/**
 * Acts as both the platform VPN service and a ServiceControl. The service property returns this
 * instance, and startService runs startVpnService directly on the calling thread, unlike
 * onStartCommand, which queues it on startExecutor.
 */
class HevSocks5TunnelService : VpnService(), ServiceControl {
    companion object {
        /**
         * 1280 is the smallest MTU IPv6 permits. The same value goes to Builder.setMtu and to the
         * mtu line of the hev config, so both ends agree on packet size.
         */
        private const val VPN_MTU = 1280
        /**
         * Tun addresses used when FakeDNS is off: the IPv4 one on every such start, the IPv6 one
         * only with the experimental IPv6 flag.
         */
        private const val TUN_IPV4 = "26.26.26.1"
        private const val TUN_IPV6 = "fd6e:a81b:704f:1211::1"
        private const val FAKE_TUN_IPV4 = "198.18.0.1"
        private const val FAKE_TUN_IPV6_ULA = "fd00:ee:ad::1"
        /**
         * Given to the tun as its only DNS server under FakeDNS, in place of the system servers.
         */
        private const val FAKE_DNS_APP_ENDPOINT = "100.64.0.2"
        private const val NOTIFICATION_ID = 1
        private const val HEV_SOCKS5_TUNNEL = "libhev-socks5-tunnel.so"
        private const val CONFIG_CACHE_DURATION = 5000L
        /**
         * Extra key and value that make onStartCommand stop instead of start.
         */
        private const val EXTRA_COMMAND = "command"
        private const val COMMAND_STOP = "STOP"
    }

    /**
     * Null when MMKV cannot open the store. Every read below then falls back: the routing mode
     * becomes GLOBAL_PROXY and per-app proxy counts as off.
     */
    private val settingsStorage by lazy { runCatching { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }.getOrNull() }
    /**
     * The established tun. It is closed before a new establish and on stop; hev reads a detached
     * duplicate, not this descriptor.
     */
    private var mInterface: ParcelFileDescriptor? = null
    /**
     * True from a successful establish until a stop begins, and used to answer the UI's state
     * request in serviceReceiver. It turns true before Xray and hev are started.
     */
    private var isRunning = false
    /**
     * Last intent given to onStartCommand, STOP intents included. The flag reader, the Xray config
     * reads and the server id lookup all take their values from it.
     */
    private var recentStartIntent: Intent? = null
    /** Internal IPv4 address assigned to the TUN interface (passed to hev tunnel config). */
    private var tunnelIpv4ForHev: String = TUN_IPV4
    /** IPv6 ULA string for hev `tunnel.ipv6` when FakeDNS or experimental IPv6 is configured, else null. */
    private var tunnelIpv6ForHev: String? = null

    /**
     * The system calls onRevoke when the VPN is taken away from this app. This runs a forced stop,
     * which also ends the process.
     */
    override fun onRevoke() {
        stopHevSocks5Tunnel()
    }
    
    override val service: android.app.Service
        get() = this

    override fun startService() {
        startVpnService()
    }

    /**
     * Asks for a network with internet access that is not restricted. It is passed to
     * requestNetwork so that defaultNetworkCallback follows a usable network.
     */
    private val defaultNetworkRequest by lazy {
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .build()
    }

    private val connectivity by lazy {
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Reports the tracked network as the VPN's underlying network, so the system derives the VPN's
     * transport and metered state from it. On loss, null hands that choice back to the system
     * default network.
     */
    private val defaultNetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                setUnderlyingNetworks(arrayOf(network))
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                setUnderlyingNetworks(arrayOf(network))
            }

            override fun onLost(network: Network) {
                setUnderlyingNetworks(null)
            }
        }
    }

    /** Ensures startForeground is only invoked once. */
    private val foregroundStarted = java.util.concurrent.atomic.AtomicBoolean(false)

    /**
     * Makes LibXrayServiceManager.init run once per service instance, on the first start command
     * that is not a STOP.
     */
    private val xrayManagerInited = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Runs the blocking starts off the main thread, one at a time in arrival order. */
    private val startExecutor = java.util.concurrent.Executors.newSingleThreadExecutor()

    /** Set once a stop begins; later stop calls are ignored. */
    private val stopInProgress = java.util.concurrent.atomic.AtomicBoolean(false)

    /** Reads the FakeDNS and experimental IPv6 flags from the start intent; experimental IPv6 is off when FakeDNS is on. */
    private fun readTunnelIntentFlags(): Pair<Boolean, Boolean> {
        val fakeDnsEnabled = recentStartIntent?.getBooleanExtra(
            "fakeDnsEnabled",
            false,
        ) == true
        // Missing extras or a null intent read as false, so a null intent gives (false, false).
        // With both extras true, this line yields false and the pair is (true, false), so only the
        // FakeDNS addresses are set up.
        val experimentalIpv6 = recentStartIntent?.getBooleanExtra(
            "experimentalIpv6Tunnel",
            false,
        ) == true && !fakeDnsEnabled
        return fakeDnsEnabled to experimentalIpv6
    }

    /**
     * Runs on startExecutor or, through startService, on the caller's thread. Failures inside the
     * final try reach its two handlers, which notify the UI and stop. The optional steps wrapped
     * in their own try blocks log their failures and the build continues.
     */
    private fun startVpnService() {
        val builder = Builder()
        
        // The stored mode string is compared against the ERoutingMode values below. Any other
        // value adds no mode route, and the forced default route still covers IPv4.
        val mode = settingsStorage?.decodeString("pref_routing_mode") ?: ERoutingMode.GLOBAL_PROXY.value
        val (fakeDnsEnabled, experimentalIpv6Tunnel) = readTunnelIntentFlags()

        if (fakeDnsEnabled) {
            // FakeDNS: tun uses 198.18.0.1 and the 198.18.0.0/15 fake pool is routed into the tun
            tunnelIpv4ForHev = FAKE_TUN_IPV4
            tunnelIpv6ForHev = FAKE_TUN_IPV6_ULA
            builder.addAddress(FAKE_TUN_IPV4, 16)
            Log.d(packageName, "FakeDNS: IPv4 address $FAKE_TUN_IPV4/16")
            try {
                builder.addRoute("198.18.0.0", 15)
                Log.d(packageName, "FakeDNS: route 198.18.0.0/15 through VPN")
            } catch (e: Exception) {
                Log.w(packageName, "FakeDNS: addRoute 198.18.0.0/15 failed: ${e.message}")
            }
            try {
                // If either call throws, hev gets no IPv6 address, even though the tun may already
                // hold the ULA address.
                builder.addAddress(FAKE_TUN_IPV6_ULA, 64)
                builder.addRoute("::", 0)
                Log.d(packageName, "FakeDNS: IPv6 ULA $FAKE_TUN_IPV6_ULA/64 + ::/0 (steer IPv6 into tun; hev forwards to SOCKS)")
            } catch (e: Exception) {
                tunnelIpv6ForHev = null
                Log.w(packageName, "FakeDNS: IPv6 tun address/route failed (IPv6 may bypass VPN): ${e.message}")
            }
        } else {
            tunnelIpv4ForHev = TUN_IPV4
            builder.addAddress(TUN_IPV4, 30)
            Log.d(packageName, "Added IPv4 address: $TUN_IPV4/30")
        }

        Log.d(packageName, "Setting routing mode: $mode")
        // All three known modes add the same IPv4 default route here; the mode changes only which
        // log line appears, not the tun routes.
        if (mode == ERoutingMode.GLOBAL_PROXY.value) {
            builder.addRoute("0.0.0.0", 0)
            Log.d(packageName, "Added global proxy route: 0.0.0.0/0 (IPv4 only)")
        } else if (mode == ERoutingMode.BYPASS_MAINLAND.value) {
            builder.addRoute("0.0.0.0", 0)
            Log.d(packageName, "Added bypass mainland route: 0.0.0.0/0 (IPv4 only)")
        } else if (mode == ERoutingMode.BYPASS_LAN.value) {
            builder.addRoute("0.0.0.0", 0)
            Log.d(packageName, "Added bypass LAN route: 0.0.0.0/0 (IPv4 only)")
        }

        try {
            // Added whatever the mode, so IPv4 default routing through the tun does not depend on
            // the stored mode matching an ERoutingMode value.
            builder.addRoute("0.0.0.0", 0)
            Log.d(packageName, "Force added default route: 0.0.0.0/0")
        } catch (e: Exception) {
            Log.e(packageName, "Failed to add default route: ${e.message}")
        }

        if (!fakeDnsEnabled) {
            // Reset on each start so that an IPv6 address from an earlier start in this instance
            // does not reach the hev config.
            tunnelIpv6ForHev = null
            if (experimentalIpv6Tunnel) {
                tunnelIpv6ForHev = TUN_IPV6
                try {
                    builder.addAddress(TUN_IPV6, 64)
                    builder.addRoute("::", 0)
                    Log.d(packageName, "Experimental IPv6: $TUN_IPV6/64 + ::/0")
                } catch (e: Exception) {
                    // As in the FakeDNS branch: no IPv6 on the tun, none for hev either
                    tunnelIpv6ForHev = null
                    Log.e(packageName, "Experimental IPv6 address/route failed: ${e.message}")
                }
            }
        }

        // Only reached when no IPv6 address or route was requested for the tun. A failure is
        // logged and the build continues.
        if (!fakeDnsEnabled && !experimentalIpv6Tunnel) {
            try {
                builder.allowFamily(OsConstants.AF_INET)
                Log.d(packageName, "allowFamily(AF_INET): IPv4-only VPN (IPv6 uses underlying network)")
            } catch (e: Exception) {
                Log.w(packageName, "allowFamily(AF_INET) failed: ${e.message}")
            }
        } else {
            Log.d(packageName, "Not using allowFamily(AF_INET)-only: IPv6 is routed through tun (FakeDNS or experimental IPv6)")
        }
        
        Log.d(packageName, "No bypass routes configured - all traffic goes through VPN")

        // Under FakeDNS the tun's only resolver is FAKE_DNS_APP_ENDPOINT. Otherwise the servers
        // returned by Utils.getVpnDnsServers are filtered down to IPv4 ones.
        if (fakeDnsEnabled) {
            try {
                builder.addDnsServer(FAKE_DNS_APP_ENDPOINT)
                Log.d(packageName, "FakeDNS: VPN DNS = $FAKE_DNS_APP_ENDPOINT (Xray fakedns pool)")
            } catch (e: Exception) {
                Log.e(packageName, "FakeDNS: addDnsServer failed: ${e.message}")
            }
        } else {
            Log.d(packageName, "Adding system IPv4 DNS servers to VPN interface")
            var ipv4DnsAdded = 0
            try {
                for (dns in Utils.getVpnDnsServers()) {
                    // Keeps only IP literals without a colon. An IPv4 literal is added, while an
                    // IPv6 literal or a host name is skipped.
                    if (Utils.isPureIpAddress(dns) && dns.indexOf(':') == -1) {
                        builder.addDnsServer(dns)
                        ipv4DnsAdded++
                        Log.d(packageName, "DNS added: $dns")
                    }
                }
            } catch (e: Exception) {
                Log.w(packageName, "Failed to add system DNS servers: ${e.message}")
            }
            // Counts only successful adds. If every candidate was filtered out, or the lookup
            // threw before any add, both public fallbacks are added.
            if (ipv4DnsAdded == 0) {
                for (fb in listOf("1.1.1.1", "8.8.8.8").distinct()) {
                    try {
                        builder.addDnsServer(fb)
                        Log.w(packageName, "Fallback VPN DNS (no valid servers from settings): $fb")
                    } catch (e: Exception) {
                        Log.e(packageName, "Fallback DNS failed for $fb: ${e.message}")
                    }
                }
            }
        }

        builder.setSession("Gagarin VPN")

        // Per-app routing:
        // - per-app proxy off: VPN-all => exclude this app from VPN
        // - per-app proxy on, bypass off: per-app allowlist (addAllowedApplication)
        // - per-app proxy on, bypass on: per-app bypass (addDisallowedApplication(packageName) + selected packages)
        if (settingsStorage?.decodeBool("pref_per_app_proxy") == true) {
            // A missing set becomes empty. In allowlist mode an empty set adds no allowed app,
            // which the platform treats as no allowlist, so every app, this one included, uses the
            // VPN.
            val selectedPackages = settingsStorage?.decodeStringSet("pref_per_app_proxy_set").orEmpty()
            val bypassApps = settingsStorage?.decodeBool("pref_bypass_apps") ?: false

            Log.i(packageName, "SplitTunnel: applying per-app rules mode=${if (bypassApps) "BYPASS_DISALLOW" else "ALLOWLIST"} count=${selectedPackages.size}")

            // The two branches never mix allowed and disallowed calls, which the platform forbids
            // on one builder. In bypass mode this app is excluded first, then each selected
            // package.
            if (bypassApps) {
                runCatching { builder.addDisallowedApplication(packageName) }
                    .onSuccess { Log.d(packageName, "Excluded app from VPN (split-tunnel bypass mode): $packageName") }
                    .onFailure { t -> Log.w(packageName, "Failed to exclude app from VPN: ${t.message}") }

                selectedPackages.forEach { pkg ->
                    runCatching { builder.addDisallowedApplication(pkg) }
                        .onFailure { t ->
                            if (t !is PackageManager.NameNotFoundException) {
                                Log.w(packageName, "SplitTunnel disallow failed for $pkg: ${t.message}")
                            }
                        }
                }
            } else {
                // With a non-empty set, only the selected packages use the VPN, and this app is
                // inside only if it is listed.
                selectedPackages.forEach { pkg ->
                    runCatching { builder.addAllowedApplication(pkg) }
                        .onFailure { t ->
                            if (t !is PackageManager.NameNotFoundException) {
                                Log.w(packageName, "SplitTunnel allow failed for $pkg: ${t.message}")
                            }
                        }
                }
            }
        } else {
            // Default: VPN-all, excluding this app.
            runCatching { builder.addDisallowedApplication(packageName) }
                .onSuccess { Log.d(packageName, "Excluded app from VPN: $packageName") }
                .onFailure { t -> Log.w(packageName, "Failed to exclude app from VPN: ${t.message}") }
        }

        try {
            // Drops the tun from any earlier start in this service instance before a new one is
            // established; failures are ignored.
            mInterface?.close()
        } catch (ignored: Exception) {
        }
        // Runs on every start. An exception is printed and the start continues without the
        // callback tracking.
        try {
            // Underlying networks follow the requested network via [defaultNetworkCallback].
            connectivity.requestNetwork(defaultNetworkRequest, defaultNetworkCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Mark VPN interface as unmetered
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // setMetered exists only from Q, so older devices keep the platform default.
            builder.setMetered(false)
            Log.d(packageName, "VPN interface set to unmetered")
        }

        // Blocking mode is left disabled
        Log.d(packageName, "VPN interface blocking mode disabled for DNS compatibility")

        // Same MTU as hev `tunnel: mtu`
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Keeps the tun MTU equal to the mtu line in the hev config. The call is made only
                // on Q and above here.
                builder.setMtu(VPN_MTU)
                Log.d(packageName, "setMtu($VPN_MTU) (align with hev tunnel mtu)")
            } catch (e: Exception) {
                Log.w(packageName, "setMtu failed: ${e.message}")
            }
        }

        try {
            Log.d(packageName, "Establishing VPN interface...")
            Log.d(packageName, "Builder configuration (iOS-style):")
            Log.d(
                packageName,
                "- Addresses: fakeDns=$fakeDnsEnabled tunIpv4=$tunnelIpv4ForHev tunIpv6=$tunnelIpv6ForHev ipv6Exp=$experimentalIpv6Tunnel",
            )
            Log.d(
                packageName,
                "- Routes: 0.0.0.0/0 (+ 198.18/15 if FakeDNS; ::/0 if FakeDNS IPv6 steered)",
            )
            Log.d(packageName, "- DNS: ${if (fakeDnsEnabled) "FakeDNS $FAKE_DNS_APP_ENDPOINT" else "System"}")
            Log.d(packageName, "- Session: Gagarin VPN")
            Log.d(packageName, "- Metered: false")
            
            // establish() returns null when VPN permission is not granted or has been revoked. The
            // !! then throws into the generic handler below, which sends 32 and stops everything.
            mInterface = builder.establish()!!
            isRunning = true
            Log.d(packageName, "VPN interface established successfully")
            Log.d(packageName, "VPN interface file descriptor: ${mInterface!!.fd}")
            
            // Log the actual routing table to verify
            try {
                // Diagnostics only: each ip command's output is logged line by line, and any
                // failure is caught, so it cannot stop the start.
                val routeProcess = Runtime.getRuntime().exec("ip route show")
                val routeReader = java.io.BufferedReader(java.io.InputStreamReader(routeProcess.inputStream))
                Log.d(packageName, "=== Current routing table ===")
                var line: String?
                while (routeReader.readLine().also { line = it } != null) {
                    Log.d(packageName, "Route: $line")
                }
                Log.d(packageName, "=== End routing table ===")
                routeProcess.destroy()
                
                // Also check rules
                val ruleProcess = Runtime.getRuntime().exec("ip rule show")
                val ruleReader = java.io.BufferedReader(java.io.InputStreamReader(ruleProcess.inputStream))
                Log.d(packageName, "=== Current routing rules ===")
                while (ruleReader.readLine().also { line = it } != null) {
                    Log.d(packageName, "Rule: $line")
                }
                Log.d(packageName, "=== End routing rules ===")
                ruleProcess.destroy()
                
                // Check specific default route
                val defProcess = Runtime.getRuntime().exec(arrayOf("sh", "-c", "ip route show | grep '0.0.0.0/0'"))
                val defReader = java.io.BufferedReader(java.io.InputStreamReader(defProcess.inputStream))
                val defRoute = defReader.readLine()
                defProcess.destroy()
                if (defRoute != null) {
                    Log.d(packageName, "Default route found: $defRoute")
                } else {
                    Log.w(packageName, "No default route found!")
                }
            } catch (e: Exception) {
                Log.w(packageName, "Failed to get routing table: ${e.message}")
            }
            
            Log.d(packageName, "Calling runHevSocks5Tunnel...")
            // Blocks until Xray is up, the preflight passes and hev has started. Its exceptions
            // land in the two handlers below.
            runHevSocks5Tunnel(mInterface!!)
            Log.d(packageName, "runHevSocks5Tunnel completed")
        } catch (e: SocksPreflightFailedException) {
            Log.e(packageName, "SOCKS preflight failed: ${e.message}")
            e.printStackTrace()
            // Sent before the stop, which may end this process at once.
            try {
                // A missing server id is sent as an empty string.
                val serverId = recentStartIntent?.getStringExtra("vpnServerId") ?: ""
                // 33: MSG_SOCKS_PREFLIGHT_FAILED
                MessageUtil.sendMsg2UI(this, 33, serverId)
            } catch (el: Exception) {
                Log.e(packageName, "Failed to send MSG_SOCKS_PREFLIGHT_FAILED: ${el.message}")
            }
            stopHevSocks5Tunnel(notifyStopSuccess = false)
        } catch (e: Exception) {
            Log.e(packageName, "Failed to establish VPN interface: ${e.message}")
            Log.e(packageName, "Exception details:", e)
            e.printStackTrace()
            // Report, then clean up: the stop may end this process at once
            MessageUtil.sendMsg2UI(this, 32, "")
            stopHevSocks5Tunnel()
        }
    }

    /**
     * The config is written, Xray started and its SOCKS port checked before hev receives the tun,
     * so hev only starts once the port has answered. Xray start failure throws
     * IllegalStateException, and preflight failure throws SocksPreflightFailedException.
     */
    private fun runHevSocks5Tunnel(tunFd: ParcelFileDescriptor) {
        Log.d(packageName, "=== runHevSocks5Tunnel started ===")
        
        // Create hev-socks5-tunnel config file
        Log.d(packageName, "Creating hev-socks5-tunnel config file...")
        // The endpoint comes from the first socks inbound of the same JSON later passed to Xray,
        // so hev and Xray use one host and port.
        val (socksAddr, socksPort) = deriveSocksEndpointFromXrayJson()
        val configFile = createHevConfig(socksAddr, socksPort, tunnelIpv4ForHev, tunnelIpv6ForHev)
        Log.d(packageName, "Created hev-socks5-tunnel config file: ${configFile.absolutePath}")
        
        // Log the config content for debugging
        try {
            val configContent = configFile.readText()
            Log.d(packageName, configContent)
        } catch (e: Exception) {
            Log.e(packageName, "Failed to read config file: ${e.message}")
        }
        
        Log.d(packageName, "hev-socks5-tunnel will connect to libXray at $socksAddr:$socksPort")

        // Passed to startXray as read, null included.
        val xrayConfigJson = recentStartIntent?.getStringExtra("xrayConfigJson")

        // Start Xray first and block until its SOCKS inbound is up before hev gets the tun.
        Log.i(packageName, "Starting libXray first (blocking until SOCKS is up)...")
        if (!LibXrayServiceManager.startXray(this, xrayConfigJson)) {
            Log.e(packageName, "libXray failed to start; skipping hev-socks5-tunnel")
            throw IllegalStateException("libXray start failed")
        }

        Log.i(packageName, "libXray OK, running SOCKS preflight (no TUN yet)...")
        if (!XraySocksPreflight.run(socksAddr, socksPort)) {
            Log.e(packageName, "SOCKS preflight failed — stopping Xray before hev")
            // Stopped here before throwing, so Xray does not stay up when the start is abandoned.
            // The stop that follows calls stopXray again.
            LibXrayServiceManager.stopXray()
            throw SocksPreflightFailedException("HTTP via SOCKS did not return 204")
        }

        Log.i(packageName, "SOCKS preflight OK, starting hev-socks5-tunnel with tunFd")
        
        // Hand hev a detached duplicate of the tun fd
        val dupFd = ParcelFileDescriptor.dup(tunFd.fileDescriptor)
        val detachedFd = dupFd.detachFd()
        Log.d(packageName, "Duplicate file descriptor created and detached: $detachedFd")
        
        Log.d(packageName, "Calling TProxyService.TProxyStartService...")
        TProxyService.TProxyStartService(configFile.absolutePath, detachedFd)
        Log.d(packageName, "hev-socks5-tunnel started via JNI with tunFd: $detachedFd")
        
        // MSG_STATE_START_SUCCESS (31): engine stack ready (Xray + tun2socks)
        MessageUtil.sendMsg2UI(this, 31, "")
        Log.d(packageName, "MSG_STATE_START_SUCCESS sent after hev start")
        Log.d(packageName, "=== runHevSocks5Tunnel completed ===")
    }

    private fun deriveSocksEndpointFromXrayJson(): Pair<String, Int> {
        var addr = "127.0.0.1"
        var port = 10808
        try {
            val cfg = recentStartIntent?.getStringExtra("xrayConfigJson")
            if (!cfg.isNullOrBlank()) {
                val root = JsonParser.parseString(cfg).asJsonObject
                // A config without inbounds returns the defaults here. If inbounds is not an
                // array, the call throws and the catch keeps the defaults.
                val inbounds = root.getAsJsonArray("inbounds") ?: return Pair(addr, port)
                for (el in inbounds) {
                    // An element that is not an object throws here. Since no socks inbound has
                    // been read yet, the catch leaves the defaults.
                    val obj = el.asJsonObject
                    val protocol = obj.get("protocol")?.takeIf { it.isJsonPrimitive }?.asString?.lowercase()
                    if (protocol != "socks") continue
                    val listen = obj.get("listen")?.takeIf { it.isJsonPrimitive }?.asString
                    if (listen != null) {
                        // Wildcard and loopback listen addresses map to the loopback of the same family
                        addr = when (listen.trim()) {
                            "", "0.0.0.0", "127.0.0.1", "localhost" -> "127.0.0.1"
                            "::", "::1", "[::1]" -> "::1"
                            else -> listen.ifBlank { "127.0.0.1" }
                        }
                    }
                    val p = obj.get("port")
                    // The port is taken only when it is a JSON number from 1 to 65535. 0, 70000 or
                    // a string value keep 10808.
                    if (p != null && p.isJsonPrimitive && p.asJsonPrimitive.isNumber) {
                        val pi = p.asInt
                        if (pi in 1..65535) port = pi
                    }
                    // Stops at the first socks inbound even if its fields were unusable, so later
                    // socks inbounds are never read.
                    break
                }
            }
        } catch (e: Exception) {
            Log.w(packageName, "Failed to derive SOCKS host/port from Xray config: ${e.message}")
        }
        Log.d(packageName, "hev-socks5 endpoint from Xray JSON: $addr:$port")
        return Pair(addr, port)
    }

    private fun createHevConfig(socksAddress: String, socksPort: Int, tunIpv4: String, tunIpv6: String?): File {
        Log.d(packageName, "createHevConfig called with $socksAddress:$socksPort tun4=$tunIpv4 tun6=$tunIpv6")
        val configFile = File(applicationContext.filesDir, "hev-config.yml")
        Log.d(packageName, "Config file path: ${configFile.absolutePath}")
        
        val configContent = buildString {
            append("tunnel:\n")
            append("  name: tun0\n")
            append("  mtu: ${VPN_MTU}\n")
            append("  ipv4: $tunIpv4\n")
            if (!tunIpv6.isNullOrBlank()) {
                // Quoted so the address's colons stay one YAML string. The line is left out when
                // there is no IPv6 address, for example when the tun IPv6 setup failed.
                append("  ipv6: '$tunIpv6'\n")
            }
            append("socks5:\n")
            append("  port: $socksPort\n")
            append("  address: $socksAddress\n")
            append("  udp: 'udp'\n")
            append("misc:\n")
            append("  task-stack-size: 20480\n")
            append("  connect-timeout: 10000\n")
            append("  read-write-timeout: 120000\n")
            append("  log-file: stderr\n")
            append("  log-level: notice\n")
            append("  limit-nofile: 65535\n")
        }
        
        Log.d(packageName, "Generated config content:")
        Log.d(packageName, configContent)
        
        try {
            configFile.writeText(configContent)
            Log.d(packageName, "Config file written successfully")
            Log.d(packageName, "Config file exists after write: ${configFile.exists()}")
            Log.d(packageName, "Config file size: ${configFile.length()} bytes")
        } catch (e: Exception) {
            Log.e(packageName, "Failed to write config file: ${e.message}")
            e.printStackTrace()
            // A stale or missing config must not start the tunnel: the start's handler stops all
            throw e
        }
        
        return configFile
    }

    /**
     * Runs before the first onStartCommand. If startForeground throws here, foregroundStarted
     * stays false, so onStartCommand tries it again.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(packageName, "HevSocks5TunnelService onCreate called")
        // Start foreground immediately so the notification is visible
        runCatching {
            startForeground(NOTIFICATION_ID, createNotification())
            foregroundStarted.set(true)
            Log.d(packageName, "startForeground called in onCreate")
        }.onFailure { t ->
            Log.w(packageName, "startForeground in onCreate failed: ${t.javaClass.simpleName}: ${t.message}")
        }
        // The stop runs on the main thread and does file and native work there. Without
        // permitAll, StrictMode would flag that work.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        try {
            // RECEIVER_NOT_EXPORTED on 33+; older SDKs go through ContextCompat, which guards the
            // receiver with the app's own signature permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    serviceReceiver,
                    IntentFilter("com.gagarin.action.service"),
                    Context.RECEIVER_NOT_EXPORTED
                )
                Log.d(packageName, "BroadcastReceiver registered with RECEIVER_NOT_EXPORTED")
            } else {
                ContextCompat.registerReceiver(this, serviceReceiver, IntentFilter("com.gagarin.action.service"), ContextCompat.RECEIVER_NOT_EXPORTED)
                Log.d(packageName, "BroadcastReceiver registered through ContextCompat with RECEIVER_NOT_EXPORTED")
            }
            Log.d(packageName, "BroadcastReceiver registered successfully for action: com.gagarin.action.service")
        } catch (e: Exception) {
            // A failed registration is only logged. The UI stop and state requests then never
            // reach this service, and the unregister in onDestroy throws and is logged.
            Log.e(packageName, "Failed to register BroadcastReceiver: ${e.message}")
        }
    }

    /**
     * Unregisters the receiver, then runs a forced stop; if a stop already ran, stopInProgress
     * makes that call return at once. The forced stop can end the process before the executor
     * shutdown runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(serviceReceiver)
        } catch (e: Exception) {
            Log.w(packageName, "Failed to unregister receiver: ${e.message}")
        }
        stopHevSocks5Tunnel()
        startExecutor.shutdown()
    }

    /**
     * Records the intent first, because both the STOP check and the later start read it.
     * START_NOT_STICKY means the system does not recreate the service after its process ends, so a
     * forced stop's kill is not followed by an automatic restart.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(packageName, "onStartCommand called")
        recentStartIntent = intent
        // Handle the STOP command here and return without starting the VPN
        if (intent?.getStringExtra(EXTRA_COMMAND) == COMMAND_STOP) {
            Log.d(packageName, "onStartCommand: received STOP command")
            stopHevSocks5Tunnel(isForced = true, notifyStopSuccess = true)
            return START_NOT_STICKY
        }

        // Start foreground here if onCreate did not
        if (foregroundStarted.compareAndSet(false, true)) {
            // The compareAndSet above lets only one caller through, so this is skipped once
            // onCreate has succeeded.
            startForeground(NOTIFICATION_ID, createNotification())
            Log.d(packageName, "startForeground called in onStartCommand")
        }

        // Initialize LibXrayServiceManager
        if (xrayManagerInited.compareAndSet(false, true)) {
            // An init failure is logged and not retried, since the flag stays true; the start is
            // still queued.
            runCatching {
                LibXrayServiceManager.init(this)
                Log.d(packageName, "LibXrayServiceManager initialized")
            }.onFailure { t ->
                Log.e(packageName, "LibXrayServiceManager.init failed: ${t.javaClass.simpleName}: ${t.message}")
            }
        }
        
        // Start VPN service (creates VPN interface). It blocks on Xray start, the SOCKS preflight,
        // file writes and the ip commands, so it runs on the start executor.
        startExecutor.execute { startVpnService() }
        return START_NOT_STICKY
    }

    /**
     * Stop VPN service
     * @param isForced if true, stop the service and kill its process
     * @param notifyStopSuccess if false, do not broadcast MSG_STATE_STOP_SUCCESS (e.g. SOCKS preflight failure — UI shows error only)
     */
    private fun stopHevSocks5Tunnel(isForced: Boolean = true, notifyStopSuccess: Boolean = true) {
        // The first call wins, and every later call, from any entry point, returns here. Nothing
        // in this class clears the flag, so a service instance stops at most once.
        if (!stopInProgress.compareAndSet(false, true)) {
            Log.d(packageName, "stopHevSocks5Tunnel: stop already in progress, ignoring duplicate call")
            return
        }
        Log.d(packageName, "stopHevSocks5Tunnel called, isForced: $isForced, notifyStopSuccess: $notifyStopSuccess")
        // Cleared first so that a state request arriving during teardown is answered as not
        // running.
        isRunning = false

        try {
            // Throws if the callback was never registered, for example when a stop runs before any
            // start; that is logged and the teardown goes on.
            connectivity.unregisterNetworkCallback(defaultNetworkCallback)
            Log.d(packageName, "Network callback unregistered")
        } catch (e: Exception) {
            Log.w(packageName, "Failed to unregister network callback: ${e.message}")
        }

        // Stop libXray
        try {
            Log.d(packageName, "Stopping libXray...")
            // Xray, then hev, then the tun: each step sits in its own try, so a failure in one
            // does not skip the rest.
            LibXrayServiceManager.stopXray()
            Log.d(packageName, "libXray stopped")
        } catch (e: Exception) {
            Log.e(packageName, "Failed to stop libXray: ${e.message}")
        }

        // Stop hev-socks5-tunnel
        try {
            Log.d(packageName, "hev-socks5-tunnel stop")
            TProxyService.TProxyStopService()
            Log.d(packageName, "hev-socks5-tunnel stopped")
        } catch (e: Exception) {
            Log.e(packageName, "Failed to stop hev-socks5-tunnel: ${e.message}")
        }

        // Close VPN interface
        try {
            if (mInterface != null) {
                Log.d(packageName, "Closing VPN interface")
                mInterface?.close()
                Log.d(packageName, "VPN interface closed")
            }
        } catch (e: Exception) {
            Log.e(packageName, "Failed to close VPN interface: ${e.message}")
        }

        // Message 41 goes out before the foreground is dropped and the process ends, so the UI
        // hears of the stop even when the kill follows at once.
        if (notifyStopSuccess) {
            try {
                MessageUtil.sendMsg2UI(this, 41, "")
                Log.d(packageName, "MSG_STATE_STOP_SUCCESS sent")
            } catch (e: Exception) {
                Log.e(packageName, "Failed to send MSG_STATE_STOP_SUCCESS: ${e.message}")
            }
        }

        try {
            // Null hands the underlying-network choice back to the system default now that the
            // callback is gone.
            setUnderlyingNetworks(null)
        } catch (e: Exception) {
            Log.w(packageName, "Failed to clear underlying networks: ${e.message}")
        }

        // Always stop foreground and remove notification when stopping
        try {
            // true removes the notification along with the foreground state.
            stopForeground(true)
            Log.d(packageName, "Foreground notification stopped")
        } catch (e: Exception) {
            Log.w(packageName, "Failed to stop foreground: ${e.message}")
        }

        // Only stop the service and its process on a forced stop
        if (isForced) {
            Log.d(packageName, "Stopping service")
            // Ends the service. On most devices the process kill below follows in the same call.
            stopSelf()

            // Kill the process to release the tun and native resources; on Xiaomi-family vendors the kill is delayed by 1500ms.
            if (!isMiuiOrProblematicVendor()) {
                try {
                    Log.d(packageName, "Non-MIUI vendor detected; killing VPN service process to fully release TUN and native resources")
                    // killProcess on this process's own pid ends it, so nothing after this point
                    // in the caller runs.
                    android.os.Process.killProcess(android.os.Process.myPid())
                } catch (e: Exception) {
                    Log.w(packageName, "Failed to kill service process: ${e.message}")
                }
            } else {
                Log.d(packageName, "MIUI / problematic vendor detected; scheduling delayed killProcess to speed up VPN indicator removal")
                runCatching {
                    // On the listed vendors the kill is posted to the main looper for 1500 ms
                    // later, so this method returns and the caller, such as onDestroy, continues
                    // in the meantime.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                            runCatching {
                                android.os.Process.killProcess(android.os.Process.myPid())
                            }.onFailure { te ->
                                Log.w(packageName, "Delayed killProcess failed: ${te.message}")
                            }
                        },
                        1500L,
                    )
                }.onFailure { t ->
                    Log.w(packageName, "Failed to schedule delayed killProcess: ${t.message}")
                }
            }
        }
    }

    /**
     * True only when Build.MANUFACTURER or Build.BRAND equals one of the three listed names,
     * ignoring case. A value that merely contains one of them, or an empty value, gives false.
     */
    private fun isMiuiOrProblematicVendor(): Boolean {
        val manufacturer = Build.MANUFACTURER ?: ""
        val brand = Build.BRAND ?: ""
        val isProblematic = listOf("xiaomi", "redmi", "poco").any { manufacturer.equals(it, ignoreCase = true) } ||
            listOf("xiaomi", "redmi", "poco").any { brand.equals(it, ignoreCase = true) }
        Log.d(packageName, "isMiuiOrProblematicVendor: manufacturer=$manufacturer, brand=$brand, result=$isProblematic")
        return isProblematic
    }

    /**
     * The same forced stop the UI broadcast triggers, so ServiceControl callers also get message
     * 41 followed by the process end.
     */
    override fun stopService() {
        stopHevSocks5Tunnel()
    }

    /**
     * Protect a socket from VPN routing to prevent routing loops.
     */
    override fun vpnProtect(socket: Int): Boolean {
        // True whenever protect returns without throwing. A thrown exception is logged and gives
        // false.
        return try {
            protect(socket)
            true
        } catch (e: Exception) {
            Log.e(packageName, "Failed to protect socket: ${e.message}")
            false
        }
    }

    /**
     * Registered in onCreate for the service action and not exported. The int extra key picks the
     * command; a missing key reads as 0 and falls to the unknown branch.
     */
    private val serviceReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(packageName, "BroadcastReceiver received intent: ${intent?.action}, key: ${intent?.getIntExtra("key", 0)}")
            when (intent?.getIntExtra("key", 0)) {
                4 -> {
                    Log.d(packageName, "Received MSG_STATE_STOP command")
                    // When stop command received from UI, stop the service (isForced = true); the
                    // stop sends MSG_STATE_STOP_SUCCESS to the UI
                    stopHevSocks5Tunnel()
                }
                2 -> {
                    Log.d(packageName, "Received MSG_REQUEST_STATE command")
                    // Replies 11 while isRunning is true and 12 otherwise. isRunning turns true
                    // right after establish, before Xray and hev finish, so 11 can be sent before
                    // 31.
                    if (isRunning) {
                        MessageUtil.sendMsg2UI(this@HevSocks5TunnelService, 11, "")
                    } else {
                        MessageUtil.sendMsg2UI(this@HevSocks5TunnelService, 12, "")
                    }
                }
                else -> {
                    Log.d(packageName, "Received unknown command: ${intent?.getIntExtra("key", 0)}")
                }
            }
        }
    }

    /**
     * Create notification to keep VPN service in foreground.
     */
    private fun createNotification(): Notification {
        // The channel id is fixed, and creating a channel that already exists only updates it, so
        // calls from both onCreate and onStartCommand reuse one channel.
        val channelId = "hev_socks5_tunnel_service_v2"
        val channelName = getString(R.string.vpn_foreground_notification_channel)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as android.app.NotificationManager
        val channel = android.app.NotificationChannel(
            channelId,
            channelName,
            android.app.NotificationManager.IMPORTANCE_DEFAULT,
        ).apply {
            setShowBadge(false)
        }
        notificationManager.createNotificationChannel(channel)

        return NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.vpn_foreground_notification_title))
            .setContentText(getString(R.string.vpn_foreground_notification_text))
            .setSmallIcon(R.drawable.ic_notification_rocket)
            .setColor(ContextCompat.getColor(this, R.color.notification_brand_accent))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setSilent(true)
            .setOngoing(true)
            .also { builder ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // On Android 14 and above, asks the system to show the notification at once
                    // instead of deferring it.
                    builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                }
            }
            .build()
    }
}
