/*
 * Registers one shared ValidatorFeature with Koin, returned wherever IValidatorFeature is
 * requested.
 */
package assembler.modules.features

import features.validator.IValidatorFeature
import features.validator.ValidatorFeature
import org.koin.dsl.module

val validatorFeatureModule = module {
    single<IValidatorFeature> {
        ValidatorFeature()
    }
}
