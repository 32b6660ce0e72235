package utils

import android.content.Intent
import android.net.Uri

/**
 * Android-specific implementation of PlatformUrlOpener
 */
internal class AndroidUrlOpener : PlatformUrlOpener {
    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context.
     */
    override fun openUrl(url: String) {
        // The intent is only built here; it is not started
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
        )
    }
}
