/*
 * Reads a JVM system property. The result is null when the key is unset.
 */
package utils

fun getSystemProperty(key: String): String? {
    return System.getProperty(key)
}
