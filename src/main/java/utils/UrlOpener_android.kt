package utils

import android.content.Intent
import android.net.Uri

/**
 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
 */
actual fun openUrl(url: String) {
    // The intent is only built here; it is not started
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
    )
}
