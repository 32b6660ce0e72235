/*
 * Resolves a localized split-tunnel message through the injected Platform's Android context.
 */
package utils

import com.app.shared.R
import core.Injector
import core.Platform

fun splitTunnelAllowListRequiresAppMessage(): String {
    return Injector.core.get<Platform>()
        .context.getString(R.string.splitTunnelAllowListRequiresApp)
}
