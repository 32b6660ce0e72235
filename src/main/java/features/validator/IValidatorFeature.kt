/*
 * Contract for checking a string against a chosen validation type.
 */
package features.validator

interface IValidatorFeature {

    fun validate(value: String, type: ValidationType): ValidationResult
}
