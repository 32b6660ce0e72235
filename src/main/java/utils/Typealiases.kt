package utils

/**
 * Maps the common [Title] declaration to the JVM thread type.
 */
actual typealias Title = java.lang.Thread
