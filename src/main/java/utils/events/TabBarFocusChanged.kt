/*
 * Bus event carrying a single focus flag, compared by value because it is a data class.
 */
package utils.events

data class TabBarFocusChanged(val isFocused: Boolean) : SharedEvents
