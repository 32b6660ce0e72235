/*
 * Debug check that always returns false, whatever the build.
 */
package core

fun isDebug() = false
