/*
 * Wraps a DefaultRootComponent as a function that builds an IRootComponent.Child from a Config and
 * ComponentContext.
 */
package presentation.navigation.root

import com.arkivanov.decompose.ComponentContext

internal class ChildFactory(private val receiver: DefaultRootComponent) : (
    DefaultRootComponent.Config,
    ComponentContext
) -> IRootComponent.Child {
    override fun invoke(config: DefaultRootComponent.Config, componentContext: ComponentContext): IRootComponent.Child {
        // with makes child resolve in the receiver's scope, so members of DefaultRootComponent are
        // reachable.
        with(receiver) { return child(config, componentContext) }
    }
}
