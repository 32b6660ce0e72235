// Stand-in for KMPNotifier (com.mmk.kmpnotifier), which the registry does not serve: only the
// members the app calls. The push token comes from this local push service instead of a cloud one.
package com.mmk.kmpnotifier.notification

import java.util.UUID

object NotifierManager {

    interface Listener {
        fun onNewToken(token: String) {}

        fun onPushNotification(title: String?, body: String?) {}
    }

    /** The device's push registration: a token is issued on first request and kept until deleted. */
    interface PushNotifier {
        suspend fun getToken(): String?

        suspend fun deleteMyToken()
    }

    private val listeners = mutableListOf<Listener>()
    private var token: String? = null

    private val pushNotifier = object : PushNotifier {
        // Listeners hear onNewToken on every call, even when the kept token is returned, while
        // KMPNotifier reports a token only when the push service issues a new one.
        override suspend fun getToken(): String = synchronized(this@NotifierManager) {
            token ?: UUID.randomUUID().toString().also { token = it }
        }.also { issued -> listenersSnapshot().forEach { it.onNewToken(issued) } }

        override suspend fun deleteMyToken() = synchronized(this@NotifierManager) { token = null }
    }

    fun getPushNotifier(): PushNotifier = pushNotifier

    fun addListener(listener: Listener) = synchronized(this) { listeners += listener }

    /** Delivers a push message to the listeners, as the push service does when one arrives. */
    fun deliverPush(title: String?, body: String?) = listenersSnapshot().forEach { it.onPushNotification(title, body) }

    private fun listenersSnapshot() = synchronized(this) { listeners.toList() }
}
