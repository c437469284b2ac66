/*
 * Sets up process-wide state for the app. MultiDex is installed when the base context attaches.
 * onCreate then stores this instance and an OkHttpClient from OkHttpClientHelper in companion
 * fields. Both fields are lateinit, so reading either one before onCreate has run throws.
 */
package com.example.letsnurture.basemasterkotlinproject.base

import android.annotation.SuppressLint
import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import com.prilavo.driver.android.api.OkHttpClientHelper

import okhttp3.OkHttpClient

open class BaseApplication : MultiDexApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var baseApp: BaseApplication
        lateinit var okHttpClient: OkHttpClient
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        okHttpClient = OkHttpClientHelper().provideOkHttpClient(this)
    }

    /**
     * Returns the single client kept in the companion, so every caller gets the same instance.
     */
    fun getOkHttpClientInstance(): OkHttpClient {
        return okHttpClient
    }

}
