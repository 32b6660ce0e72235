package utils.device_info

/**
 * An empty string here leaves appVersion empty if the desktop branch ever runs on Android.
 */
fun getDesktopAppVersion(): String {
    // this function is called only on desktop
    return ""
}
