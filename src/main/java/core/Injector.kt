/*
 * Holds one Koin container, started by initialize, and resolves dependencies from its root scope.
 * initialize must run first, or core and both get overloads throw KoinNotInitializedException.
 */
package core

import core.exceptions.KoinNotInitializedException
import org.koin.core.Koin
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.context.startKoin

object Injector {

    private var privateCore: Koin? = null
    val core: Koin
        get() = privateCore ?: throw KoinNotInitializedException()

    fun initialize(modules: List<Module>) {
        privateCore = startKoin { modules(modules) }.koin
    }

    inline fun <reified T : Any> get(): T = core.scopeRegistry.rootScope.get<T>()

    /**
     * The parameters lambda is passed to the definition of T that builds the instance.
     */
    inline fun <reified T : Any> get(noinline parameters: () -> ParametersHolder): T =
        core.scopeRegistry.rootScope.get<T>(parameters = parameters)
}
