/*
 * Declared as a data class, so two events with equal messages compare equal.
 */
package utils.events

data class ShowToast(val message: String) : SharedEvents
