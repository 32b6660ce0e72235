/*
 * Writes messages to Logcat at debug level only while isDebug() holds.
 */
package utils

import android.util.Log
import core.isDebug

fun platformDebugLog(message: String) {
    if (isDebug()) Log.d("GagarinVPN", message)
}
