/*
 * Wraps the KMPNotifier NotifierManager to fetch or delete the push token and to pass new tokens
 * and each incoming push title and body to callbacks, swallowing any failure a call throws.
 */
package features.pushFeature

import com.mmk.kmpnotifier.notification.NotifierManager

class PushNotificationManager {

    suspend fun getToken(): String? {
        // A failure yields null instead of an exception.
        return runCatching { NotifierManager.getPushNotifier().getToken() }.getOrNull()
    }

    /**
     * Each call adds another listener, and this class never removes one.
     */
    fun addTokenListener(listener: (String) -> Unit) {
        runCatching {
            NotifierManager.addListener(object : NotifierManager.Listener {
                override fun onNewToken(token: String) {
                    listener(token)
                }
            })
        }
    }

    fun addPushNotificationListener(listener: (String?, String?) -> Unit) {
        runCatching {
            NotifierManager.addListener(object : NotifierManager.Listener {
                override fun onPushNotification(title: String?, body: String?) {
                    listener(title, body)
                }
            })
        }
    }

    suspend fun removeToken(){
        runCatching {
            NotifierManager.getPushNotifier().deleteMyToken()
        }
    }
}
