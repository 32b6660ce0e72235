/*
 * Replaces any Config list with the configurations array given at construction and ignores the old
 * list.
 */
package presentation.navigation.root

internal class SplashConfigListReplacer(private val configurations: Array<DefaultRootComponent.Config>) :
    (List<DefaultRootComponent.Config>) -> List<DefaultRootComponent.Config> {
    override fun invoke(oldList: List<DefaultRootComponent.Config>): List<DefaultRootComponent.Config> {
        // Builds a new list from the array on each call.
        return configurations.toList()
    }
}
