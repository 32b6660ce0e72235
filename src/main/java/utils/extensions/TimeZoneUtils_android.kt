/*
 * Builds a kotlinx TimeZone from the device's default Java zone, using the offset in effect right
 * now. It falls back to UTC if that offset text is rejected.
 */
package utils.extensions

import android.util.Log
import kotlinx.datetime.TimeZone
import kotlin.math.abs

/**
 * Get system timezone
 */
fun getSystemTimeZone(): TimeZone {
    val jTimeZone = java.util.TimeZone.getDefault()
    val id = jTimeZone.id
    // The result is a fixed offset, so a later daylight-saving change is not followed.
    val offsetMillis = jTimeZone.getOffset(System.currentTimeMillis())
    val offsetHours = offsetMillis / 3_600_000
    // Both parts carry the offset's sign; for example, -12_600_000 gives -3 and -30, which are
    // written as -03:30.
    val offsetMinutes = (offsetMillis % 3_600_000) / 60_000

    Log.d("TimeZoneUtils", "Android timezone: id=$id, offset=$offsetMillis ms (${offsetHours}h ${offsetMinutes}m)")

    // Format offset as +HH:mm or -HH:mm for TimeZone.of()
    val offsetString = if (offsetMillis >= 0) {
        "+${String.format("%02d:%02d", offsetHours, abs(offsetMinutes))}"
    } else {
        "-${String.format("%02d:%02d", abs(offsetHours), abs(offsetMinutes))}"
    }

    return try {
        TimeZone.of(offsetString)
    } catch (e: Exception) {
        Log.e("TimeZoneUtils", "Failed to create timezone from offset '$offsetString', using UTC", e)
        TimeZone.UTC
    }
}
