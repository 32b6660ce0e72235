/*
 * Loads the native tunnel library when the object is first used and exposes its start, stop and
 * statistics entry points as static native calls.
 */
package hev.htproxy

import android.util.Log

/** JNI bindings to the hev-socks5-tunnel native library. */
object TProxyService {
    private const val TAG = "TProxyService"

    init {
        try {
            System.loadLibrary("hev-socks5-tunnel")
            Log.d(TAG, "hev-socks5-tunnel library loaded successfully")
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "Failed to load hev-socks5-tunnel library: ${e.message}")
            // Rethrown so the object fails to initialize.
            throw e
        }
    }

    @JvmStatic
    external fun TProxyGetStats(): LongArray

    @JvmStatic
    external fun TProxyStartService(configPath: String, fd: Int)

    @JvmStatic
    external fun TProxyStopService()
}
