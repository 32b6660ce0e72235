package core

import java.util.UUID

/** A platform specific UUID generator. */
class UuidGenerator {

    /** Generates a platform specific unique ID identifier. */
    suspend fun generateUuid(): String {
        // Random version 4 UUID as a 36-character lowercase hyphenated string.
        return UUID.randomUUID().toString()
    }
}
