/*
 * Wraps the libXray native core for an Android VPN service: init copies the geo .dat assets into a
 * dat directory, startXray rewrites a caller-supplied Xray JSON config and launches the core, and
 * stopXray, isXrayRunning, getXrayVersion and testConfig cover the rest of its lifecycle. Start
 * and stop work runs on one single-thread executor, so those tasks execute in submission order and
 * isRunning is only written from that thread. A start keeps only the inbounds, outbounds, routing,
 * dns and log sections and normalizes outbounds and DNS. It forces debug file logging into the app
 * files directory, sends datDir and the config to libXray as base64 JSON, and reads the base64
 * JSON envelope that comes back.
 */
package com.brivoFen.gagarin.service

import android.content.Context
import android.net.VpnService
import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import libXray.DialerController
import libXray.LibXray

/**
 * Manager for Xray service using libXray
 */
object LibXrayServiceManager {
    private const val TAG = "LibXrayServiceManager"
    private const val START_XRAY_TIMEOUT_SEC = 30L
    /**
     * Written only by tasks on the executor, but read directly from caller threads in stopXray and
     * isXrayRunning, so it is volatile.
     */
    @Volatile
    private var isRunning = false
    /**
     * Set by init. runStartXrayTask falls back to the same filesDir/dat path when it is still
     * null, while testConfig sends an empty value instead.
     */
    private var datDir: String? = null
    /**
     * A single worker thread serializes the state check, start tasks and stop tasks, so a stop
     * submitted before a start always runs first.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /** Xray core file logs (error / access); paths injected into [log.error] / [log.access] before runXrayFromJSON. */
    private const val XRAY_ERROR_LOG = "xray-error.log"
    /**
     * File names are resolved against context.filesDir by applyXrayFileLogging,
     * prepareXrayDiskLogFiles and both log readers, so the core writes to the same files the
     * readers inspect.
     */
    private const val XRAY_ACCESS_LOG = "xray-access.log"

    /**
     * Initialize Xray with datDir for geo files
     */
    fun init(context: Context) {
        // Assigned before any copying, so datDir is set even when the asset copy below fails.
        datDir = context.filesDir.absolutePath + "/dat"
        
        // Ensure datDir exists
        val datDirFile = File(datDir!!)
        if (!datDirFile.exists()) {
            datDirFile.mkdirs()
        }

        // Copy geo files from assets to datDir
        try {
            val assetManager = context.assets
            // A missing or empty assets/dat folder yields an empty list, and nothing is copied.
            val geoFiles = assetManager.list("dat") ?: emptyArray()
            for (fileName in geoFiles) {
                if (fileName.endsWith(".dat")) {
                    val targetFile = File(datDirFile, fileName)
                    // Existing files are never overwritten, so a .dat file that is already on disk
                    // stays in place even if the asset version changes.
                    if (!targetFile.exists()) {
                        assetManager.open("dat/$fileName").use { input ->
                            targetFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        Log.d(TAG, "Copied geo file: $fileName")
                    }
                }
            }
        } catch (e: Exception) {
            // The first failing file ends the loop, and any remaining files are not copied during
            // this call.
            Log.e(TAG, "Error copying geo files", e)
        }

        Log.d(TAG, "LibXray initialized with datDir: $datDir")
    }

    /**
     * Start Xray in background thread and wait for the result
     * @param xrayConfigJson serialized Xray config JSON; null or blank makes the start fail
     * @return true if Xray started successfully, false otherwise
     */
    fun startXray(context: Context, xrayConfigJson: String? = null): Boolean {
        Log.d(TAG, "startXray called")

        // The state is read on the executor, after any stop queued before this call has run. A
        // second call with a different config returns true and leaves the running instance
        // unchanged.
        if (executor.submit(Callable { isRunning }).get()) {
            Log.w(TAG, "Xray is already running")
            return true
        }

        return try {
            // Runs on the executor so that it is ordered with stop tasks; the caller thread blocks
            // in get below.
            val future = executor.submit(Callable<Boolean> {
                runStartXrayTask(context, xrayConfigJson)
            })
            // A timeout only stops the wait. The future is not cancelled, so the task can still
            // finish later and set isRunning to true after this method has returned false.
            val ok = future.get(START_XRAY_TIMEOUT_SEC, TimeUnit.SECONDS)
            if (ok) {
                Log.i(TAG, "Xray start finished OK (blocking)")
            } else {
                Log.e(TAG, "Xray start finished with failure")
            }
            ok
        } catch (e: TimeoutException) {
            Log.e(TAG, "Xray start timed out after ${START_XRAY_TIMEOUT_SEC}s", e)
            false
        } catch (e: ExecutionException) {
            // Exceptions inside the task are mostly caught by runStartXrayTask itself, so this
            // branch mainly logs the unwrapped cause of anything that escapes it.
            val cause = e.cause
            Log.e(TAG, "Xray start execution failed", cause ?: e)
            false
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that get cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt()
            Log.e(TAG, "Xray start interrupted", e)
            false
        }
    }

    /**
     * rawJson keeps the decoded text so that testConfig can log the whole reply when error is
     * absent.
     */
    private data class LibXrayEnvelope(
        val success: Boolean,
        val error: String?,
        val rawJson: String
    )

    /**
     * libXray returns base64-encoded JSON with {@code success} (defaults to true when absent) and {@code error}.
     */
    private fun parseLibXrayEnvelope(base64Response: String?): LibXrayEnvelope? {
        /**
         * A null, empty or blank reply maps to null, and callers treat that as a failure,
         * separately from success=false.
         */
        if (base64Response.isNullOrBlank()) return null
        val jsonStr = try {
            val bytes = Base64.decode(base64Response, Base64.NO_WRAP)
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "LibXray response base64 decode failed", e)
            return null
        }
        return try {
            val root = JsonParser.parseString(jsonStr).asJsonObject
            // A missing or non-primitive success field counts as success. For example, the decoded
            // text {"error":"x"} gives success=true and error="x".
            val success = if (root.has("success") && root.get("success").isJsonPrimitive) {
                root.get("success").asBoolean
            } else {
                true
            }
            // A JSON null error becomes a Kotlin null. A non-primitive error makes asString throw,
            // which the catch below turns into a null envelope.
            val err = root.get("error")?.let { if (it.isJsonNull) null else it.asString }
            LibXrayEnvelope(success = success, error = err, rawJson = jsonStr)
        } catch (e: Exception) {
            Log.e(TAG, "LibXray response JSON parse failed, raw=$jsonStr", e)
            null
        }
    }

    /**
     * Registers a controller that calls VpnService.protect(fd) so proxy/DIRECT sockets
     * can reach the network without looping into the VPN.
     */
    private fun registerLibXrayAndroidSocketProtect(context: Context) {
        // Protection needs VpnService.protect, so any other Context type leaves core sockets
        // unprotected.
        val vpn = context as? VpnService
        if (vpn == null) {
            Log.w(TAG, "Context is not VpnService — LibXray socket protect not registered (outbound may loop through VPN)")
            return
        }
        val controller = object : DialerController {
            override fun protectFd(fd: Long): Boolean {
                return try {
                    // protect takes an Int descriptor, so the Long supplied by libXray is narrowed
                    // before the call. Any exception is reported back to the core as false.
                    val ok = vpn.protect(fd.toInt())
                    Log.d(TAG, "LibXray protectFd(fd=$fd) -> $ok")
                    ok
                } catch (e: Exception) {
                    Log.e(TAG, "LibXray protectFd(fd=$fd)", e)
                    false
                }
            }
        }
        // Register for both dialer and listener hooks.
        try {
            // The same controller serves both hooks, so outgoing dials and listeners are protected
            // in the same way. This registration is repeated on every start attempt that gets past
            // config preparation.
            LibXray.registerDialerController(controller)
            LibXray.registerListenerController(controller)
            Log.i(TAG, "LibXray Android: registerDialerController + registerListenerController (VpnService.protect) OK")
        } catch (e: Exception) {
            Log.e(TAG, "LibXray registerDialerController/registerListenerController failed", e)
        }
    }

    /**
     * Ensures [xray-error.log] / [xray-access.log] exist and the process can append.
     */
    private fun prepareXrayDiskLogFiles(context: Context): Pair<File, File> {
        val errFile = File(context.filesDir, XRAY_ERROR_LOG)
        val accessFile = File(context.filesDir, XRAY_ACCESS_LOG)
        try {
            // Creating the files up front means the length and existence checks after start report
            // on files that already exist.
            if (!errFile.exists()) errFile.createNewFile()
            if (!accessFile.exists()) accessFile.createNewFile()
            // Immediate write test (open/close) so a broken log path shows up in logcat
            errFile.appendBytes(ByteArray(0))
            accessFile.appendBytes(ByteArray(0))
            Log.i(
                TAG,
                "Xray disk logs ready (writable check OK): error=${errFile.absolutePath} (${errFile.length()} B) | access=${accessFile.absolutePath} (${accessFile.length()} B)"
            )
        } catch (e: Exception) {
            Log.e(
                TAG,
                "Xray disk log files may be unusable — core file logging might be empty. error=${errFile.absolutePath}",
                e
            )
        }
        // The files are returned even when the check failed; failures are only logged.
        return Pair(errFile, accessFile)
    }

    private fun runStartXrayTask(context: Context, xrayConfigJson: String?): Boolean {
        return try {
            // A null or blank input skips sanitizing and leads straight to the false return below.
            val configJson = if (!xrayConfigJson.isNullOrBlank()) {
                try {
                    // Only a JSON object root is accepted; any parse or cast failure falls through
                    // to the outer catch, which sends the text unmodified.
                    val inputRoot = JsonParser.parseString(xrayConfigJson).asJsonObject
                    logPrimaryOutboundSummary(inputRoot)
                    // Any top-level key other than inbounds, outbounds, routing, dns and log is
                    // dropped. For example, a policy or stats section never reaches the core.
                    val retained = JsonObject()
                    if (inputRoot.has("inbounds")) {
                        // inbounds and routing are shared with the parsed input rather than
                        // copied, unlike dns and the outbounds.
                        retained.add("inbounds", inputRoot.get("inbounds"))
                    }
                    if (inputRoot.has("outbounds")) {
                        retained.add(
                            "outbounds",
                            normalizeOutboundsForXrayCore(inputRoot.get("outbounds"))
                        )
                    }
                    if (inputRoot.has("routing")) {
                        retained.add("routing", inputRoot.get("routing"))
                    }
                    if (inputRoot.has("dns") && inputRoot.get("dns").isJsonObject) {
                        // Re-parses the DNS object's text to get an independent copy, so the
                        // in-place normalization does not touch inputRoot.
                        val dnsObj = JsonParser.parseString(
                            inputRoot.get("dns").asJsonObject.toString()
                        ).asJsonObject
                        normalizeDnsObjectInPlace(dnsObj)
                        retained.add("dns", dnsObj)
                    } else if (inputRoot.has("dns")) {
                        // A dns value that is not an object, such as a string, is passed through
                        // untouched and without normalization.
                        retained.add("dns", inputRoot.get("dns"))
                    }
                    // Never drop Xray core file logging: default [log] if missing; always add paths.
                    try {
                        val logObj = if (inputRoot.has("log") && inputRoot.get("log").isJsonObject) {
                            // Mutates inputRoot's own log object and overwrites any caller level.
                            // For example, "loglevel":"warning" becomes "debug", and the file
                            // paths replace any error or access values.
                            inputRoot.getAsJsonObject("log").also { it.addProperty("loglevel", "debug") }
                                .apply { applyXrayFileLogging(this, context) }
                        } else {
                            JsonObject().apply {
                                addProperty("loglevel", "debug")
                                applyXrayFileLogging(this, context)
                            }
                        }
                        retained.add("log", logObj)
                    } catch (e: Exception) {
                        // If building the log section throws, a fresh default section with the
                        // same level and paths is used, so the config still includes file logging.
                        JsonObject().apply {
                            addProperty("loglevel", "debug")
                            applyXrayFileLogging(this, context)
                        }.let { retained.add("log", it) }
                    }
                    val finalJson = retained.toString()
                    Log.i(TAG, "Final config sent to LibXray (${finalJson.length} chars)")
                    finalJson
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to sanitize xrayConfigJson, using as-is: ${e.message}")
                    Log.i(TAG, "Final config as-is (${xrayConfigJson.length} chars)")
                    // The raw text is sent without any section filtering or normalization.
                    xrayConfigJson
                }
            } else {
                null
            }
            // Reached for null or blank input; the sanitized path always produces a non-blank
            // object string.
            if (configJson.isNullOrBlank()) {
                Log.e(TAG, "Failed to get Xray config JSON: expected serialized XrayModel in xrayConfigJson")
                return false
            }

            // Socket protection and the log files are prepared before runXrayFromJSON, so the
            // core's first outbound sockets and log writes find them ready.
            registerLibXrayAndroidSocketProtect(context)
            prepareXrayDiskLogFiles(context)
            // Request payload for runXrayFromJSON: geo dir + config JSON, base64-encoded.
            val envelope = mapOf(
                "datDir" to (datDir ?: (context.filesDir.absolutePath + "/dat")),
                "configJSON" to configJson
            )
            val gson = Gson()
            val envelopeJson = gson.toJson(envelope)
            val envelopeBytes = envelopeJson.toByteArray(Charsets.UTF_8)
            val base64 = Base64.encodeToString(envelopeBytes, Base64.NO_WRAP)
            val startResponse = LibXray.runXrayFromJSON(base64)
            Log.d(TAG, "runXrayFromJSON returned, len=${startResponse?.length ?: 0}")
            val env = parseLibXrayEnvelope(startResponse)
            when {
                env == null -> {
                    Log.e(
                        TAG,
                        "libXray runXrayFromJSON: empty or undecodable response (see GoLog / xray-error.log)"
                    )
                    // Each failure branch clears the flag, so a later startXray does not see a
                    // stale running state.
                    isRunning = false
                    false
                }
                !env.success -> {
                    Log.e(TAG, "libXray runXrayFromJSON FAILED: ${env.error ?: "unknown (success=false)"}")
                    // Only the last 40 lines of the core's error file are copied to logcat, so the
                    // failure reason shows up next to the error message.
                    logLastLinesOfXrayErrorLog(context, 40)
                    isRunning = false
                    false
                }
                else -> {
                    // Set only when the decoded envelope reports success; a missing success field
                    // also counts as success.
                    isRunning = true
                    Log.i(TAG, "libXray started successfully (envelope success=true)")
                    logXrayDiskLogSnapshot(context)
                    true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error starting Xray", e)
            isRunning = false
            return false
        }
    }

    /**
     * Overwrites the error and access keys with absolute paths under filesDir, using the same
     * constants as the disk log helpers.
     */
    private fun applyXrayFileLogging(logObj: JsonObject, context: Context) {
        val errPath = File(context.filesDir, XRAY_ERROR_LOG).absolutePath
        val accessPath = File(context.filesDir, XRAY_ACCESS_LOG).absolutePath
        logObj.addProperty("error", errPath)
        logObj.addProperty("access", accessPath)
        Log.i(TAG, "Xray core file logs (paths in JSON): error=$errPath | access=$accessPath")
    }

    /**
     * Right after start: logs the sizes of the disk logs and warns if error.log is empty.
     */
    private fun logXrayDiskLogSnapshot(context: Context) {
        val errFile = File(context.filesDir, XRAY_ERROR_LOG)
        val accessFile = File(context.filesDir, XRAY_ACCESS_LOG)
        Log.i(
            TAG,
            "Xray disk log snapshot: error.log size=${errFile.length()} B | access.log size=${accessFile.length()} B"
        )
        // File.length is 0 for a missing file, so both the missing and the empty case lead to the
        // warning.
        if (!errFile.exists() || errFile.length() == 0L) {
            Log.w(
                TAG,
                "xray-error.log is empty right after start — some LibXray builds only use GoLog; use adb logcat (see ANDROID_XRAY_LOGCAT.md)"
            )
        }
    }

    private fun logLastLinesOfXrayErrorLog(context: Context, maxLines: Int) {
        val errFile = File(context.filesDir, XRAY_ERROR_LOG)
        if (!errFile.exists() || errFile.length() == 0L) return
        try {
            // Reads the whole file into memory before taking the tail.
            val text = errFile.readText(Charsets.UTF_8)
            val tail = text.trim()
            if (tail.isEmpty()) return
            val lines = tail.lines()
            val sub = lines.takeLast(maxLines).joinToString("\n")
            Log.e(TAG, "xray-error.log (last $maxLines lines):\n$sub")
        } catch (e: Exception) {
            Log.w(TAG, "Could not read xray-error.log tail: ${e.message}")
        }
    }

    /**
     * Removes empty per-server queryStrategy values, turns disableFallback=true into false,
     * and sets dns.queryStrategy to "UseIPv4" when it is missing or blank.
     */
    private fun normalizeDnsObjectInPlace(dns: JsonObject) {
        // A missing servers array skips this loop. Only object entries are checked, and plain
        // string servers are left as they are.
        dns.getAsJsonArray("servers")?.forEach { el ->
            if (el.isJsonObject) {
                val so = el.asJsonObject
                val qs = so.get("queryStrategy") ?: return@forEach
                // Per-server values are removed only when exactly empty, so a value of only spaces
                // stays. The top-level check below uses isBlank instead.
                if (qs.isJsonPrimitive && !qs.isJsonNull && qs.asString.isEmpty()) {
                    so.remove("queryStrategy")
                }
            }
        }
        val df = dns.get("disableFallback")
        // Only a true value is rewritten. false, null or a missing key are left as they are.
        if (df != null && df.isJsonPrimitive && !df.isJsonNull && df.asBoolean) {
            dns.addProperty("disableFallback", false)
            Log.i(TAG, "dns.disableFallback was true → set false (allow fallback when DoH fails; improves connectivity)")
        }
        val qs = dns.get("queryStrategy")
        // A missing or blank top-level value is set to UseIPv4. Any non-blank value, such as
        // UseIP, is kept, and a JSON null is also left unchanged.
        val needSet = qs == null || (qs.isJsonPrimitive && !qs.isJsonNull && qs.asString.isBlank())
        if (needSet) {
            dns.addProperty("queryStrategy", "UseIPv4")
            // The fakedns check affects only which message is logged; the value set is the same in
            // both cases.
            if (dnsHasFakeDnsServer(dns)) {
                Log.i(
                    TAG,
                    "dns.queryStrategy set to UseIPv4 (also with fakedns — reduces AAAA/upstream IPv6 that steers Chrome off the IPv4 VPN path)"
                )
            } else {
                Log.i(TAG, "dns.queryStrategy set to UseIPv4 (Xray-internal DNS prefers IPv4)")
            }
        }
    }

    private fun dnsHasFakeDnsServer(dns: JsonObject): Boolean {
        val servers = dns.getAsJsonArray("servers") ?: return false
        return servers.any { el ->
            when {
                // A server counts as fakedns either as the plain string "fakedns" or as an object
                // whose address is "fakedns".
                el.isJsonPrimitive && !el.isJsonNull && el.asString == "fakedns" -> true
                el.isJsonObject -> {
                    val a = el.asJsonObject.get("address") ?: return@any false
                    a.isJsonPrimitive && !a.isJsonNull && a.asString == "fakedns"
                }
                else -> false
            }
        }
    }

    /**
     * Log the first proxy outbound (skip freedom/dns/blackhole) so logcat shows REALITY/TLS vs plain TCP.
     */
    private fun logPrimaryOutboundSummary(root: JsonObject) {
        // Reads the unmodified input, before outbounds are normalized, and only writes to logcat.
        val outbounds = root.getAsJsonArray("outbounds") ?: return
        for (el in outbounds) {
            if (!el.isJsonObject) continue
            val o = el.asJsonObject
            // Entries without a primitive protocol are skipped, and protocol names are compared in
            // lowercase.
            val p = o.get("protocol")?.takeIf { it.isJsonPrimitive }?.asString?.lowercase() ?: continue
            if (p == "freedom" || p == "dns" || p == "blackhole") continue
            val tag = o.get("tag")?.takeIf { it.isJsonPrimitive }?.asString ?: "?"
            val ss = o.get("streamSettings")?.takeIf { it.isJsonObject }?.asJsonObject
            val net = ss?.get("network")?.takeIf { it.isJsonPrimitive }?.asString ?: "?"
            val sec = ss?.get("security")?.takeIf { it.isJsonPrimitive }?.asString ?: "?"
            val settings = o.get("settings")?.takeIf { it.isJsonObject }?.asJsonObject
            val vnext = settings?.getAsJsonArray("vnext")
            var addr = "?"
            var port = "?"
            // Only the first vnext entry is reported. Outbounds using another settings layout show
            // "?" for the address and port.
            if (vnext != null && vnext.size() > 0) {
                val node = vnext[0]
                if (node.isJsonObject) {
                    val n = node.asJsonObject
                    addr = n.get("address")?.takeIf { it.isJsonPrimitive }?.asString ?: "?"
                    val portEl = n.get("port")
                    port = when {
                        portEl == null || portEl.isJsonNull -> "?"
                        // A numeric port such as 443 is shown through asInt. A string port is
                        // shown exactly as written.
                        portEl.isJsonPrimitive && portEl.asJsonPrimitive.isNumber -> portEl.asInt.toString()
                        portEl.isJsonPrimitive -> portEl.asString
                        else -> "?"
                    }
                }
            }
            Log.i(
                TAG,
                "Primary outbound (libXray): protocol=$p tag=$tag network=$net security=$sec vnext=$addr:$port"
            )
            // Stops after the first entry that is not freedom, dns or blackhole, so at most one
            // line is logged.
            return
        }
    }

    /**
     * Stop Xray in background thread
     * @return true if Xray is not running or the stop task was submitted, false otherwise
     */
    fun stopXray(): Boolean {
        // Reads the flag on the caller thread without waiting for queued executor tasks, so a
        // start that is still pending is not seen here.
        if (!isRunning) {
            Log.w(TAG, "Xray is not running")
            return true
        }

        return try {
            // Runs after any queued start task, so the stop follows that start.
            executor.submit {
                try {
                    val stopResponse = LibXray.stopXray()
                    Log.d(TAG, "Xray stop response: $stopResponse")
                    
                    // The decode stays inside the try, so isRunning is cleared only when both the
                    // stop call and the decode complete without an exception.
                    val responseData = Base64.decode(stopResponse, Base64.NO_WRAP)
                    val responseStr = String(responseData, Charsets.UTF_8)
                    Log.d(TAG, "Xray stop response decoded: $responseStr")
                    
                    isRunning = false
                    Log.d(TAG, "Xray stopped successfully")
                } catch (e: Exception) {
                    Log.e(TAG, "Error stopping Xray", e)
                }
            }
            // Returns as soon as the task is queued, before the core has actually stopped.
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error submitting Xray stop task", e)
            false
        }
    }

    /**
     * Check if Xray is running
     */
    fun isXrayRunning(): Boolean {
        val libXrayState = LibXray.getXrayState()
        Log.d(TAG, "isXrayRunning check - isRunning: $isRunning, libXrayState: $libXrayState")
        // Both this object's flag and libXray's own state must be true. A core that is running but
        // was started outside startXray reports false.
        return isRunning && libXrayState
    }

    /**
     * Get Xray version
     */
    fun getXrayVersion(): String {
        return try {
            val versionResponse = LibXray.xrayVersion()
            // The decoded text is returned as it is, without parsing. Any failure in the call or
            // the decode yields "Unknown".
            val responseData = Base64.decode(versionResponse, Base64.NO_WRAP)
            val version = String(responseData, Charsets.UTF_8)
            Log.d(TAG, "Xray version: $version")
            version
        } catch (e: Exception) {
            Log.e(TAG, "Error getting Xray version", e)
            "Unknown"
        }
    }

    /**
     * Test Xray config JSON without starting Xray
     * @param configJSON Xray configuration as JSON string
     * @return true if config is valid, false otherwise
     */
    fun testConfig(configJSON: String): Boolean {
        // Goes straight to testXray without the section filtering or normalization that startXray
        // applies, and does not touch isRunning or the executor.
        return try {
            // Prepare EnvelopeRequest for testXray
            val envelope = mapOf(
                "datDir" to (datDir ?: ""),
                "configPath" to "",
                "configJSON" to configJSON
            )

            val gson = Gson()
            val envelopeJson = gson.toJson(envelope)
            val envelopeBytes = envelopeJson.toByteArray(Charsets.UTF_8)
            val base64 = Base64.encodeToString(envelopeBytes, Base64.NO_WRAP)

            val testResponse = LibXray.testXray(base64)
            Log.d(TAG, "Test config response: $testResponse")

            val env = parseLibXrayEnvelope(testResponse)
            when {
                env == null -> {
                    Log.e(TAG, "testXray: undecodable response")
                    false
                }
                !env.success -> {
                    // Falls back to the whole decoded reply when the envelope has no error text.
                    Log.e(TAG, "testXray FAILED: ${env.error ?: env.rawJson}")
                    false
                }
                else -> {
                    Log.i(TAG, "testXray OK")
                    true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error testing config", e)
            false
        }
    }

    /**
     * Copies each outbound and normalizes it for Xray-core:
     * - VLESS: packetEncoding defaults to xudp when unset.
     * - xhttp / splithttp: transport settings of other networks (tcp/raw/ws/grpc/...) are removed.
     */
    private fun normalizeOutboundsForXrayCore(outboundsEl: JsonElement): JsonElement {
        // A non-array outbounds value, such as a single object, is passed through unchanged.
        if (!outboundsEl.isJsonArray) return outboundsEl
        val out = JsonArray()
        for (el in outboundsEl.asJsonArray) {
            if (!el.isJsonObject) {
                // Non-object elements are kept in their original position, so the outbound order
                // is preserved.
                out.add(el)
                continue
            }
            // Each object is deep-copied through its text, so the normalizers below never change
            // inputRoot's outbounds.
            val o = JsonParser.parseString(el.asJsonObject.toString()).asJsonObject
            ensureVlessPacketEncodingXudp(o)
            normalizeStreamSettingsInOutbound(o)
            out.add(o)
        }
        return out
    }

    private fun ensureVlessPacketEncodingXudp(outbound: JsonObject) {
        // The protocol is matched without regard to case. Outbounds without a primitive protocol
        // or a settings object are left unchanged.
        val protocol = outbound.get("protocol")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        if (protocol.lowercase() != "vless") return
        val settings = outbound.get("settings")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val pe = settings.get("packetEncoding")
        // Missing, null or blank values count as unset. An explicit value, such as "none", is
        // kept.
        val unset = pe == null || pe.isJsonNull || (pe.isJsonPrimitive && pe.asString.isBlank())
        if (!unset) return
        settings.addProperty("packetEncoding", "xudp")
        val tag = outbound.get("tag")?.takeIf { it.isJsonPrimitive }?.asString ?: "?"
        Log.i(
            TAG,
            "VLESS tag=$tag: set packetEncoding=xudp (UDP/QUIC over TCP transport)"
        )
    }

    private fun normalizeStreamSettingsInOutbound(outbound: JsonObject) {
        val streamEl = outbound.get("streamSettings") ?: return
        if (!streamEl.isJsonObject) return
        val stream = streamEl.asJsonObject
        // Nulls are removed first, so a JSON null network is treated as missing and the outbound
        // returns below without changes.
        removeJsonNullValuesDeep(stream)
        val net = stream.get("network")?.takeIf { it.isJsonPrimitive }?.asString?.trim() ?: return
        // The network is trimmed and lowercased before matching. For example, " XHTTP" matches and
        // has its wsSettings and grpcSettings removed.
        when (net.lowercase()) {
            "xhttp", "splithttp" -> {
                for (key in xhttpIncompatibleStreamKeys) {
                    stream.remove(key)
                }
            }
            else -> { /* other networks keep their transport settings */ }
        }
    }

    /**
     * xhttpSettings and splithttpSettings are not listed, so xhttp and splithttp outbounds keep
     * their own transport block.
     */
    private val xhttpIncompatibleStreamKeys = arrayOf(
        "tcpSettings",
        "rawSettings",
        "kcpSettings",
        "wsSettings",
        "httpSettings",
        "quicSettings",
        "grpcSettings",
        "httpupgradeSettings",
        "hysteriaSettings",
    )

    /** Drops JSON null values recursively (nested objects and objects inside arrays). */
    private fun removeJsonNullValuesDeep(obj: JsonObject) {
        // Copies the key set before the loop, so removing keys during iteration does not modify
        // the set being iterated.
        val names = obj.keySet().toList()
        for (name in names) {
            val el = obj.get(name) ?: continue
            when {
                el.isJsonNull -> obj.remove(name)
                el.isJsonObject -> removeJsonNullValuesDeep(el.asJsonObject)
                el.isJsonArray -> {
                    // Inside arrays, only object elements are cleaned. Null entries and nested
                    // arrays are kept as they are.
                    for (child in el.asJsonArray) {
                        if (child.isJsonObject) {
                            removeJsonNullValuesDeep(child.asJsonObject)
                        }
                    }
                }
            }
        }
    }
}
