package com.prilavo.driver.android.api

import com.example.letsnurture.basemasterkotlinproject.base.BaseApplication
import com.prilavo.driver.android.R

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object APIHelper {

    /**
     * Built on first use, so BaseApplication.onCreate must have run. The base URL is the
     * base_url string resource.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(BaseApplication.baseApp.getString(R.string.base_url))
                .client(BaseApplication.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    fun <T> provideService(service: Class<T>): T {
        return retrofit.create(service)
    }

}
