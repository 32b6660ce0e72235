/*
 * Android binding: getShareText builds a new AndroidShareText on each call.
 */
package features

fun getShareText(): ShareText = AndroidShareText()
