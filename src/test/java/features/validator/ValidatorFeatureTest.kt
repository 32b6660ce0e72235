/*
 * Checks that ValidatorFeature returns Success for well-formed emails and an Error result for
 * malformed ones.
 */
package features.validator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppProcess

@RunWith(RobolectricTestRunner::class)
class ValidatorFeatureTest {

    @get:Rule
    val process = AppProcess()

    private val validator = ValidatorFeature()

    @Test
    fun emailValidation() {
        listOf("user.name@mail.com", "user@mail.sub-domain2.example.com", "user@Mail.com").forEach {
            // Each input is passed as the assertion message, so a failure names the address that
            // broke.
            assertEquals(it, ValidationResult.Success, validator.validate(it, ValidationType.Email))
        }
        // Rejected in turn: an empty input, a missing domain, a domain with no dot, an inner space
        // and trailing text.
        listOf("", "user@", "user@mail", "user mail@mail.com", "user@mail.com trailing").forEach {
            assertTrue(it, validator.validate(it, ValidationType.Email) is ValidationResult.Error)
        }
    }
}
