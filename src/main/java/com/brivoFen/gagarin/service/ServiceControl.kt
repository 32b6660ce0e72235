/*
 * Lets callers reach a Service, protect a socket, and start or stop it.
 */
package com.brivoFen.gagarin.service

import android.app.Service

interface ServiceControl {
    val service: Service
    fun vpnProtect(socket: Int): Boolean
    fun startService()
    fun stopService()
}
