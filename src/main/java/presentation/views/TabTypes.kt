/*
 * Ordinals follow declaration order: HOME 0, CHAT 1, SETTINGS 2.
 */
package presentation.views

/** The tabs of [TabBar]. */
enum class TabTypes {
    HOME,
    CHAT,
    SETTINGS,
}
