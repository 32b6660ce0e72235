/*
 * Exception whose message always reports that Koin is not initialized.
 */
package core.exceptions

class KoinNotInitializedException : Exception() {
    override val message: String
        get() = "Koin not initialized"
}
