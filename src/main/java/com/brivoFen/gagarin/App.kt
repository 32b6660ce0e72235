/*
 * Application entry point: on process start it stores itself in INSTANCE, initializes MMKV, then
 * passes Assembler the Android modules for analytics, in-app review and VPN, plus an inline module
 * that supplies the platform context, the Ktor engine and the subscription manager.
 */
package com.brivoFen.gagarin

import android.app.Application
import assembler.Assembler
import com.brivoFen.gagarin.modules.KtorEngineAndroid
import com.brivoFen.gagarin.modules.analyticsManagerModule
import com.brivoFen.gagarin.modules.appReviewManagerModule
import com.brivoFen.gagarin.modules.vpnManagerModule
import com.brivoFen.gagarin.subscription.DefaultSubscriptionManager
import com.tencent.mmkv.MMKV
import core.Platform
import core.managers.subscriptionManager.ISubscriptionManager
import io.ktor.client.engine.HttpClientEngineFactory
import org.koin.dsl.module

/**
 * Starts the shared Koin graph with this platform's modules; runs in every process, the VPN
 * service's included.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // INSTANCE is lateinit, so reading it before onCreate has run throws.
        INSTANCE = this
        // MMKV is initialized before the graph starts, so anything built from the graph can use
        // it.
        MMKV.initialize(this)
        Assembler.assemble(
            listOf(
                analyticsManagerModule,
                appReviewManagerModule,
                vpnManagerModule,
                module {
                    // Platform is built from the Application, not from an Activity.
                    single { Platform(this@App) }
                    single<HttpClientEngineFactory<*>> { KtorEngineAndroid.get() }
                    single<ISubscriptionManager> { DefaultSubscriptionManager() }
                },
            )
        )
    }

    companion object {
        lateinit var INSTANCE: App
    }
}
