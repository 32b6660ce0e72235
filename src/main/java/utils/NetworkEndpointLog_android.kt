/*
 * Sends endpoint log lines to Napier, but only in debug builds.
 */
package utils

import core.isDebug
import io.github.aakira.napier.Napier

fun networkEndpointLog(line: String) {
    if (isDebug()) Napier.d(line, tag = "Endpoint")
}
