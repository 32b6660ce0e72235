package utils.extensions

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.toLocalDateTime

/**
 * Get current time in milliseconds
 */
val currentTimeMillis: Long
    get() = Clock.System.now().toEpochMilliseconds()

/**
 * Format time from milliseconds to formatted string
 *
 * @param format Date format pattern in DateTimeFormatter style (e.g., "dd.MM.yyyy", "dd MMMM yyyy, EEEE")
 * @return Formatted date string
 */
fun Long.formatTime(format: String = "dd.MM.yyyy"): String {
    // The epoch value is read as UTC milliseconds, and negative values are dates before 1970.
    val instant = Instant.fromEpochMilliseconds(this)
    // This uses the device's current default zone, so the same millis can show as different dates
    // on different devices.
    val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())

    // Use kotlinx.datetime native formatting with DateTimeFormatter patterns
    return localDateTime.format(
        LocalDateTime.Format {
            // The pattern is parsed on every call, and nothing is caught here, so a pattern the
            // builder rejects throws to the caller.
            byUnicodePattern(format)
        }
    )
}

/**
 * Format time only
 * @return Time string in format "HH:mm:ss"
 */
fun Instant.formatTimeOnly(): String {
    // The zone's rules, not a fixed offset, so an instant across a daylight-saving change shows
    // its own offset.
    val localDateTime = toLocalDateTime(TimeZone.currentSystemDefault())
    return localDateTime.format(
        LocalDateTime.Format {
            byUnicodePattern("HH:mm:ss")
        }
    )
}

/**
 * Format ISO 8601 instant string to readable date.
 * Parses strings like "2026-01-26T20:15:00Z" and formats to "dd.MM.yyyy".
 */
fun String.formatIsoInstantToDisplayDate(pattern: String = "dd.MM.yyyy"): String {
    // A parse or format failure returns the input unchanged, so callers never get an exception.
    return try {
        // The string needs a zone designator such as "Z" or "+02:00", otherwise parsing fails.
        val instant = Instant.parse(this)
        val localDateTime = instant.toLocalDateTime(TimeZone.currentSystemDefault())
        localDateTime.format(
            LocalDateTime.Format {
                byUnicodePattern(pattern)
            }
        )
    } catch (e: Exception) {
        this
    }
}
