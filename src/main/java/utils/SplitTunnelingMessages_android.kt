package utils

import com.app.shared.R
import core.Injector
import core.Platform

fun splitTunnelAllowListRequiresAppMessage(): String {
    // Platform is resolved from the root scope to reach an Android Context for string resources.
    return Injector.core.scopeRegistry.rootScope.get<Platform>(Platform::class, null, null)
        .context.getString(R.string.splitTunnelAllowListRequiresApp)
}
