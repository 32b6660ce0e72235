package assembler.modules.features

import features.firstLaunchCheckerFeature.FirstTimeLaunchCheckerFeature
import features.firstLaunchCheckerFeature.IFirstLaunchCheckerFeature
import org.koin.core.module.Module
import org.koin.dsl.module
import utils.preferences.SharedManager

/**
 * Модуль feature-уровня первого запуска приложения.
 *
 * Регистрирует [IFirstLaunchCheckerFeature] на единственном экземпляре
 * [FirstTimeLaunchCheckerFeature], использующем [SharedManager].
 */
val firstTimeCheckerFeatureModule: Module =
    module {
        // One checker for the whole container, so all callers share it; SharedManager is resolved
        // once, on first lookup.
        single<IFirstLaunchCheckerFeature> { FirstTimeLaunchCheckerFeature(get<SharedManager>()) }
    }
