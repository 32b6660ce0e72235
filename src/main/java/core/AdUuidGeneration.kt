/*
 * Fetches the advertising ID on the IO dispatcher and returns it only when the user has not
 * limited ad tracking.
 */
package core

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAdvertisingId(context: Context): String? {
    return withContext(Dispatchers.IO) {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            return@withContext if (!adInfo.isLimitAdTrackingEnabled) adInfo.id else null
        } catch (e: Exception) {
            // Any exception is printed and becomes null.
            e.printStackTrace()
            return@withContext null
        }
    }

}
