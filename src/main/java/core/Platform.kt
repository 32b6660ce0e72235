/*
 * Reads the default locale's language and whether the device is a TV once, when the Platform is
 * constructed.
 */
package core

import android.content.Context
import java.util.Locale
import utils.isTV

class Platform(val context: Context) {

    val languageCode: String = Locale.getDefault().language

    val platformType: PlatformType = if (isTV(context)) PlatformType.TV else PlatformType.Android
}
