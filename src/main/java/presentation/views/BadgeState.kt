/*
 * Lists what Badge can show; NONE draws nothing.
 */
package presentation.views

enum class BadgeState {
    LOADING, SUCCESS, ERROR, NONE
}
