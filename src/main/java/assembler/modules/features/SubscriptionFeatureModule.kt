/*
 * Binds the subscription feature interface in Koin as a factory, so every resolution builds a new
 * instance.
 */
package assembler.modules.features

import core.Platform
import core.managers.subscriptionManager.ISubscriptionManager
import features.subscriptionFeature.ISubscriptionFeature
import features.subscriptionFeature.SubscriptionFeature
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import utils.preferences.SharedManager

/**
 * Feature-модуль подписки. Предоставляет [ISubscriptionFeature], получающее [HttpClient],
 * [ISubscriptionManager], [Platform] и [SharedManager].
 */
val subscriptionFeatureModule: Module =
    module {
        // Each get() takes its type from the matching constructor parameter, so the argument order
        // follows the constructor.
        factory<ISubscriptionFeature> { SubscriptionFeature(get(), get(), get(), get()) }
    }
