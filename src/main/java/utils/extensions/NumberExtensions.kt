/*
 * Formats a millisecond count as HH:mm:ss, and hours keep growing past 24; for example, 3_723_000
 * becomes 01:02:03.
 */
package utils.extensions

fun Long.formattedDuration(): String {
    val hours = this / (1000 * 60 * 60)
    val minutes = ( this % (1000 * 60 * 60)) / (1000 * 60)
    val seconds = (this % (1000 * 60)) / 1000

    return hours.toString().padStart(2, '0') + ":" +
            minutes.toString().padStart(2, '0') + ":" +
            seconds.toString().padStart(2, '0')
}
