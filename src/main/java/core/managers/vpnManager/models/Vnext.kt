/*
 * Serializable model of a server entry with an address, a port and users.
 */
package core.managers.vpnManager.models

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode as null or an empty list.
 */
@Serializable
data class Vnext(
    var port: Int? = null,
    var users: ArrayList<User> = arrayListOf(),
    var address: String? = null
)
