/*
 * Returns an empty string-keyed map as the set of default values.
 */
package core.managers.abTestManager

object AbTestConfig {
    fun firebaseDefaults(): Map<String, Any> {
        return mapOf<String, Any>()
    }
}
