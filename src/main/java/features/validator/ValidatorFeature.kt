/*
 * Validates a string according to its type, returning Success or an Error with a message; emails
 * are checked against a regular expression.
 */
package features.validator

class ValidatorFeature : IValidatorFeature {

    override fun validate(value: String, type: ValidationType): ValidationResult {
        return when (type) {
            is ValidationType.Email -> validateEmail(value)
            is ValidationType.PhoneNumber -> error("Phone number validation not implemented yet")
        }
    }

    private fun validateEmail(email: String): ValidationResult {
        val pattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+"

        return if (pattern.toRegex().matches(email)) {
            ValidationResult.Success
        } else {
            ValidationResult.Error("Invalid email address")
        }
    }
}
