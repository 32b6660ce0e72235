/*
 * Shares plain text through a chooser that has no title, started from Platform's context. NEW_TASK
 * lets the start work from a non-Activity context.
 */
package features

import android.content.Intent
import core.Injector
import core.Platform

/**
 * Opens the system share sheet with the text.
 */
class AndroidShareText : ShareText {

    override fun share(text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        Injector.get<Platform>().context.startActivity(
            Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
