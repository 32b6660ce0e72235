package assembler.modules.features

import features.otpFeature.IOTPFeature
import features.otpFeature.OtpFeature
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.dsl.module
import utils.preferences.SharedManager

/**
 * Модуль feature-уровня OTP-подтверждения.
 *
 * Регистрирует [IOTPFeature] на фабрике [OtpFeature], внедряющей [HttpClient] и
 * [SharedManager].
 */
val otpFeatureModule: Module =
    module {
        // Each get takes its type from the matching OtpFeature parameter; every lookup makes a new
        // instance.
        factory<IOTPFeature> { OtpFeature(get(), get()) }
    }
