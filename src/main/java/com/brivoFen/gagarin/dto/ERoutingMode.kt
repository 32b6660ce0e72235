/*
 * Changing a value string changes the stored text for that mode.
 */
package com.brivoFen.gagarin.dto

/** The tunnel's routing modes, stored under "pref_routing_mode" by [value]. */
enum class ERoutingMode(val value: String) {
    GLOBAL_PROXY("global_proxy"),
    BYPASS_LAN("bypass_lan"),
    BYPASS_MAINLAND("bypass_mainland"),
}
