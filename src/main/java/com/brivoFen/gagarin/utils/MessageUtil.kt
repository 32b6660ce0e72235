/*
 * Sends in-app broadcasts that carry an integer code under the extra "key" and a Serializable
 * payload under "content". Each broadcast is limited to this app's package, so only its own
 * receivers get it. The three public senders differ mainly in the action string, which picks the
 * receiving side. The service sender builds its intent inline and also includes stopped packages.
 * Failures to send are caught and only logged or printed, so callers never see an error.
 */
package com.brivoFen.gagarin.utils

import android.content.Context
import android.content.Intent
import android.util.Log

import java.io.Serializable

object MessageUtil {

    /**
     * Goes through the shared helper with the activity action, then logs with an empty message.
     */
    fun sendMsg2Activity(ctx: Context, what: Int, content: Serializable) {
        sendMsg(ctx, "com.gagarin.action.activity", what, content)
        Log.d("Broadcast sended","")
    }

    /**
     * Sets the same extras as the shared helper but adds FLAG_INCLUDE_STOPPED_PACKAGES and logs
     * both the request and the outcome.
     */
    fun sendMsg2Service(ctx: Context, what: Int, content: Serializable) {
        Log.d("MessageUtil", "sendMsg2Service: what=$what, content=$content")
        
        // One broadcast aimed at the service process
        try {
            val intent = Intent()
            intent.action = "com.gagarin.action.service"
            intent.setPackage("com.brivoFen.gagarin")
            intent.putExtra("key", what)
            intent.putExtra("content", content)
            
            // Also deliver to stopped packages
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
            
            ctx.sendBroadcast(intent)
            Log.d("MessageUtil", "sendMsg2Service: message sent to service process")
        } catch (e: Exception) {
            Log.e("MessageUtil", "Failed to send message to service process: ${e.message}")
        }
    }

    fun sendMsg2UI(ctx: Context, what: Int, content: Serializable) {
        sendMsg(ctx, "com.gagarin.action.vpnManager", what, content)
    }
    
    /**
     * Shared builder for the activity and UI senders. Any exception is printed and dropped, so a
     * failed send returns normally to the caller.
     */
    private fun sendMsg(ctx: Context, action: String, what: Int, content: Serializable) {
        try {
            val intent = Intent()
            intent.action = action
            intent.setPackage("com.brivoFen.gagarin")
            intent.putExtra("key", what)
            intent.putExtra("content", content)
            ctx.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
