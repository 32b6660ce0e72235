/*
 * Holds serializable logging settings, with the level defaulting to "debug" when not set.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable

@Serializable
data class LogConfig(var loglevel: String = "debug")
