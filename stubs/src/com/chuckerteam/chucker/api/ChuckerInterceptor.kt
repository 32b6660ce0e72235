// Stand-in for Chucker's HTTP inspector interceptor (com.chuckerteam.chucker, not served): it
// passes every request through unchanged.
package com.chuckerteam.chucker.api

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The context goes unused here, while Chucker's interceptor keeps it to store captured calls and
 * show them.
 */
class ChuckerInterceptor(context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
