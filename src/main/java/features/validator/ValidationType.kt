/*
 * The kinds of value a validator can check: email or phone number.
 */
package features.validator

sealed class ValidationType {

    data object Email : ValidationType()

    data object PhoneNumber : ValidationType()
}
