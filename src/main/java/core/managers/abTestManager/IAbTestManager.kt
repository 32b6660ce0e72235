/*
 * Declares typed lookups, each reading one value by a string key.
 */
package core.managers.abTestManager

interface IAbTestManager {
    fun getBoolean(key: String): Boolean
    fun getDouble(key: String): Double
    fun getLong(key: String): Long
    fun getString(key: String): String
}
