package utils

/**
 * Maps the common [Title] declaration to the JVM thread type.
 */
typealias Title = java.lang.Thread
