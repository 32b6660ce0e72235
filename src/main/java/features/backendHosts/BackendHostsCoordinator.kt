package features.backendHosts

import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * True when [throwable] represents an IO / connect / DNS / socket-timeout style failure.
 * Cancellation is never treated as transport failure.
 *
 * Scans [Throwable.cause] chains so wrapped IO failures still classify correctly.
 */
fun isTransportLayerFailure(throwable: Throwable): Boolean {
    var cur: Throwable? = throwable
    while (cur != null) {
        // Checked before IOException at each level, so a cancellation wrapping an IO failure is
        // not a transport failure.
        if (cur is CancellationException) return false
        if (cur is IOException) return true
        // Name checks catch non-java.io exception types; a null simpleName becomes empty and
        // matches nothing.
        val name = cur::class.simpleName.orEmpty()
        if (name.contains("IOException", ignoreCase = true) ||
            name.contains("SocketTimeout", ignoreCase = true) ||
            name.contains("ConnectException", ignoreCase = true) ||
            name.contains("UnknownHost", ignoreCase = true)
        ) {
            return true
        }
        cur = cur.cause
    }
    return false
}
