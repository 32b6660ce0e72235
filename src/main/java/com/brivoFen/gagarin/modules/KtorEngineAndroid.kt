/*
 * Supplies the OkHttp engine factory for Ktor clients; in debug builds the engine also gets a
 * Chucker interceptor built on App.INSTANCE.
 */
package com.brivoFen.gagarin.modules

import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.brivoFen.gagarin.App
import core.isDebug
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.config
import io.ktor.client.engine.okhttp.OkHttp

object KtorEngineAndroid {

    fun get(): HttpClientEngineFactory<*> {
        return OkHttp.config {
            if (isDebug()) {
                addInterceptor(ChuckerInterceptor(App.INSTANCE))
            }
        }
    }
}
