/*
 * A mutable holder for app and device details. Every field defaults to null.
 */
package utils.device_info

data class DeviceInfo(
    var appName: String? = null,
    var appVersion: String? = null,
    var platform: String? = null,
    var deviceModel: String? = null,
    var osVersion: String? = null
)
