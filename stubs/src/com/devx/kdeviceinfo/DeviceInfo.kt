// Stand-in for KDeviceInfo (com.devx.kdeviceinfo), which the registry does not serve: only the
// members the app calls, with values read from PackageManager and Build.
package com.devx.kdeviceinfo

import android.app.Application
import android.os.Build

class AndroidVersion(val release: String)

class AndroidInfo(
    val appName: String,
    val versionName: String,
    val versionCode: Long,
    val model: String,
    val version: AndroidVersion,
)

class IosInfo(
    val appName: String,
    val appShortVersion: String,
    val appVersion: String,
    val model: String,
    val systemVersion: String,
)

/** Runs the branch of the platform this runs on: always Android here. */
fun onPlatform(onAndroid: (AndroidInfo) -> Unit, onIos: (IosInfo) -> Unit) {
    val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    val packageManager = application.packageManager
    val packageInfo = runCatching { packageManager.getPackageInfo(application.packageName, 0) }.getOrNull()
    onAndroid(
        AndroidInfo(
            appName = application.applicationInfo.loadLabel(packageManager).toString(),
            versionName = packageInfo?.versionName.orEmpty(),
            versionCode = packageInfo?.longVersionCode ?: 0L,
            model = Build.MODEL,
            version = AndroidVersion(Build.VERSION.RELEASE),
        )
    )
}
