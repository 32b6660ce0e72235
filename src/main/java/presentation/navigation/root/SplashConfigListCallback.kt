/*
 * Callback that takes an old and an updated Config list and does nothing with either.
 */
package presentation.navigation.root

internal class SplashConfigListCallback : (List<DefaultRootComponent.Config>, List<DefaultRootComponent.Config>) -> Unit {
    override fun invoke(oldList: List<DefaultRootComponent.Config>, updatedList: List<DefaultRootComponent.Config>) {
        // NO-OP
    }
}
