package utils.extensions

/** Wraps a value that may be null, for holders whose values must not be. */
data class Optional<T>(val value: T?)
