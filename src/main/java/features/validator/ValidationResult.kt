/*
 * The outcome of a validation: either success, or an error that carries a message.
 */
package features.validator

sealed class ValidationResult {

    data object Success : ValidationResult()

    data class Error(
        val message: String,
    ) : ValidationResult()
}
