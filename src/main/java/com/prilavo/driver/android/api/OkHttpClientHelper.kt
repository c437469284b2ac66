/*
 * Builds a new OkHttpClient with default settings on each call.
 */
package com.prilavo.driver.android.api

import android.content.Context

import okhttp3.OkHttpClient

class OkHttpClientHelper {

    fun provideOkHttpClient(context: Context): OkHttpClient {
        return OkHttpClient.Builder().build()
    }

}
