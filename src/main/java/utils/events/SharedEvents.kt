package utils.events

/**
 * SharedEvents is an interface representing common events shared across different features.
 */
interface SharedEvents
