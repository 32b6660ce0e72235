package utils

/**
 * Maps the common [Thread] declaration to the JVM thread type.
 */
typealias Thread = java.lang.Thread
