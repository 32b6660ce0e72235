/*
 * Flags and callbacks a dialog view reads to render and report taps.
 */
package presentation.modules.dialogs

interface IDialogComponent {
    val isDangerous: Boolean
    val withCancelButton: Boolean

    fun onOkButtonTapped()
    fun onDismissTapped()
}
