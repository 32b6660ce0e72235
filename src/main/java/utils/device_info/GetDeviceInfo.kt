/*
 * Builds a DeviceInfo by branching on the injected Platform's type. The TV branch, and the last
 * branch that every type other than TV and Desktop takes, read app and device details through
 * onPlatform callbacks for Android or iOS. The Desktop branch reads JVM system properties instead.
 * Each branch sets a fallback app name first, then the version, platform label, model and OS
 * version. The lazy deviceInfo property runs this once and keeps the result.
 */
package utils.device_info

import com.devx.kdeviceinfo.onPlatform
import core.Injector
import core.Platform
import core.PlatformType
import utils.getSystemProperty

/**
 * Collects device and app information for the current platform type.
 */
fun getDeviceInfo(): DeviceInfo {
    // Fields that a branch does not assign keep the values DeviceInfo() starts with.
    val info = DeviceInfo()
    // Resolved from the core injector graph each time getDeviceInfo runs.
    val platform = Injector.core.get<Platform>()

    // The TV and default branches read the same onPlatform data; the platform label is the main
    // difference.
    if (platform.platformType == PlatformType.TV) {
        // This default is kept only if no onPlatform callback overwrites appName.
        info.appName = "GagarinVPN"
        // appVersion joins name and code, e.g. versionName 1.2 and versionCode 42 give "1.2(42)".
        onPlatform(
            onAndroid = { androidInfo ->
                info.appName = androidInfo.appName
                info.appVersion = "${androidInfo.versionName}(${androidInfo.versionCode})"
                info.platform = "Android TV"
                info.deviceModel = androidInfo.model
                info.osVersion = androidInfo.version.release
            },
            onIos = { iosInfo ->
                info.appName = iosInfo.appName
                info.appVersion = "${iosInfo.appShortVersion}(${iosInfo.appVersion})"
                info.platform = "Android TV"
                info.deviceModel = iosInfo.model
                info.osVersion = iosInfo.systemVersion
            }
        )
    } else if (platform.platformType == PlatformType.Desktop) {
        // No callback runs on desktop, so this literal is the final app name.
        info.appName = "GagarinVPN"
        // The desktop branch reads system properties instead of onPlatform.
        info.appVersion = getDesktopAppVersion()
        // A missing os.name becomes "unknown", which falls through to "Desktop".
        val osName = getSystemProperty("os.name")?.lowercase() ?: "unknown"
        val platformName = when {
            // Order matters: "darwin" contains "win", so the mac check must run before the Windows
            // check.
            osName.contains("mac") || osName.contains("darwin") -> "macOS"
            // Example: os.name "Windows 11" lowercases to "windows 11", which contains "win" and
            // gives "Windows".
            osName.contains("win") -> "Windows"
            osName.contains("linux") -> "Linux"
            else -> "Desktop"
        }
        info.platform = platformName
        // No model is read on desktop, so the platform name also serves as the model.
        info.deviceModel = platformName
        // A missing os.version is stored as "unknown", the same as a missing os.name.
        info.osVersion = getSystemProperty("os.version") ?: "unknown"
    } else {
        // This default is kept only if no onPlatform callback overwrites appName.
        info.appName = "Test"
        // Uses the same callbacks as the TV branch, except for the platform labels "Android" and
        // "iOS".
        onPlatform(
            onAndroid = { androidInfo ->
                info.appName = androidInfo.appName
                info.appVersion = "${androidInfo.versionName}(${androidInfo.versionCode})"
                info.platform = "Android"
                info.deviceModel = androidInfo.model
                info.osVersion = androidInfo.version.release
            },
            onIos = { iosInfo ->
                info.appName = iosInfo.appName
                info.appVersion = "${iosInfo.appShortVersion}(${iosInfo.appVersion})"
                info.platform = "iOS"
                info.deviceModel = iosInfo.model
                info.osVersion = iosInfo.systemVersion
            }
        )
    }

    return info
}

/** This device's info, read once. */
@get:JvmName("getDeviceInfoOnce")
val deviceInfo: DeviceInfo by lazy { getDeviceInfo() }
