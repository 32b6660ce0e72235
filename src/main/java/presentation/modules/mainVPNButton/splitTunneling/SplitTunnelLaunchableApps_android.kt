/*
 * Supplies a composable with the list of launcher apps and reuses AppListCache when it already
 * holds a snapshot. The state starts as Ready from the cache or as Loading. An effect then queries
 * the package manager off the main thread, stores the result in the cache and publishes Ready.
 */
package presentation.modules.mainVPNButton.splitTunneling

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun rememberSplitTunnelLaunchableAppsState(): SplitTunnelAppsListState {
    val context = LocalContext.current
    val appContext = remember(context) { context.applicationContext }
    val state = remember {
        mutableStateOf<SplitTunnelAppsListState>(
            AppListCache.snapshot?.let { SplitTunnelAppsListState.Ready(it) }
                ?: SplitTunnelAppsListState.Loading,
        )
    }
    LaunchedEffect(appContext) {
        // A cached snapshot skips the query, so the package manager is not queried again while the
        // cache holds a list.
        AppListCache.snapshot?.let {
            state.value = SplitTunnelAppsListState.Ready(it)
            return@LaunchedEffect
        }
        state.value = SplitTunnelAppsListState.Loading
        val pm = appContext.packageManager
        val ownPackage = appContext.packageName
        // The query and label loading run on Dispatchers.Default, so the main thread is not
        // blocked.
        val loaded = withContext(Dispatchers.Default) {
            loadLaunchableApps(pm, ownPackage)
        }
        AppListCache.snapshot = loaded
        state.value = SplitTunnelAppsListState.Ready(loaded)
    }
    return state.value
}

private fun loadLaunchableApps(pm: PackageManager, ownPackage: String): List<SplitTunnelLaunchableApp> {
    val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    // API 33 and later take ResolveInfoFlags, and older versions use the deprecated int-flag
    // overload.
    val resolved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.queryIntentActivities(
            launcherIntent,
            PackageManager.ResolveInfoFlags.of(0L),
        )
    } else {
        @Suppress("DEPRECATION")
        pm.queryIntentActivities(launcherIntent, 0)
    }
    // Skips entries with no package, the app's own package and blank labels. Keeps the first entry
    // for each package and sorts by lowercased label.
    return resolved.asSequence()
        .mapNotNull { ri ->
            val pkg = ri.activityInfo?.packageName ?: return@mapNotNull null
            if (pkg == ownPackage) return@mapNotNull null
            val label = ri.loadLabel(pm)?.toString()?.trim().orEmpty()
            if (label.isEmpty()) return@mapNotNull null
            SplitTunnelLaunchableApp(pkg, label)
        }
        .distinctBy { it.packageName }
        .sortedBy { it.label.lowercase() }
        .toList()
}
