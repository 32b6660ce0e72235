/*
 * Payload-free singleton event on KotlinBus, so subscribers react to its type alone.
 */
package utils.events

data object TokenExpired : SharedEvents
