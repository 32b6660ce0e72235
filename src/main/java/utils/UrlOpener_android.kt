/*
 * Opens a URL in whichever activity handles VIEW, launched from the injected Platform's context.
 */
package utils

import android.content.Intent
import android.net.Uri
import core.Injector
import core.Platform

fun openUrl(url: String) {
    // NEW_TASK allows startActivity to be called from a non-Activity context.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
    )
    Injector.get<Platform>().context.startActivity(intent)
}
