// Stand-in for KMPNotifier's permission helper (com.mmk.kmpnotifier, not served): asks for
// POST_NOTIFICATIONS where the platform needs it.
package com.mmk.kmpnotifier.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class PermissionUtil internal constructor(private val activity: ComponentActivity) {

    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    fun hasNotificationPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    fun askNotificationPermission() {
        if (!hasNotificationPermission()) launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

/** Built on first use, which must come before the activity is started. */
fun ComponentActivity.permissionUtil(): Lazy<PermissionUtil> = lazy { PermissionUtil(this) }
