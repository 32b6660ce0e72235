package assembler.modules.features

import com.russhwolf.settings.Settings
import features.authFeature.AuthFeature
import features.authFeature.IAuthFeature
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import utils.preferences.SharedManager

/**
 * Модуль feature-уровня аутентификации.
 *
 * Биндит [IAuthFeature] к фабрике [AuthFeature], получающей [HttpClient], [Settings] и
 * [SharedManager].
 */
val authFeatureModule: Module =
    module {
        // A new AuthFeature is built on every lookup; resolution fails if any of these types lacks
        // a binding.
        factory<IAuthFeature> { AuthFeature(get<HttpClient>(), get<Settings>(), get<SharedManager>()) }
    }
