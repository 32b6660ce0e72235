/*
 * Detects a TV device: true if the UI mode type is television, or if the package manager reports
 * the television or leanback feature.
 */
package utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

fun isTV(context: Context): Boolean =
    (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ||
    context.packageManager.let { pm -> pm.hasSystemFeature(PackageManager.FEATURE_TELEVISION) || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK) }
