/*
 * Copies the split tunneling on/off flag, the bypass choice and the package list from
 * SharedManager into the multi-process "SETTING" MMKV store, writing nothing if that store cannot
 * be opened.
 */
package com.brivoFen.gagarin.service

import android.util.Log
import com.tencent.mmkv.MMKV
import utils.preferences.SharedManager

/**
 * Writes split tunneling prefs into the "SETTING" MMKV instance.
 */
object SplitTunnelingMmkvSync {

    private const val TAG = "SplitTunnelMmkv"

    fun applyFrom(sharedManager: SharedManager) {
        // Any exception or error thrown while opening the store is swallowed and handled like a
        // null instance, so the method logs a warning and returns without writing.
        val mmkv = try {
            MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE)
        } catch (e: Throwable) {
            null
        }
        if (mmkv == null) {
            Log.w(TAG, "MMKV SETTING unavailable; split tunnel keys not written")
            return
        }
        val enabled = sharedManager.splitTunnelingEnabled
        val bypassSelected = sharedManager.splitTunnelingBypassSelected
        // toSet drops duplicate package names, so ["a", "a", "b"] is stored and logged as a count
        // of 2.
        val packages = sharedManager.splitTunnelingPackages.toSet()
        mmkv.encode("pref_per_app_proxy", enabled)
        mmkv.encode("pref_bypass_apps", bypassSelected)
        mmkv.encode("pref_per_app_proxy_set", packages)
        Log.i(TAG, "sync: enabled=$enabled bypassMode=$bypassSelected count=${packages.size}")
    }
}
