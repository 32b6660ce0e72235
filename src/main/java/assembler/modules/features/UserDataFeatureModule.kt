/*
 * Binds the user-data feature interface as a Koin factory, giving a new instance on every
 * resolution, built from the resolved HTTP client.
 */
package assembler.modules.features

import features.userDataFeature.IUserDataFeature
import features.userDataFeature.UserDataFeature
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.dsl.module

/** Feature-модуль данных пользователя. Предоставляет [IUserDataFeature], получающее [HttpClient]. */
val userDataFeatureModule: Module =
    module {
        factory<IUserDataFeature> { UserDataFeature(get()) }
    }
