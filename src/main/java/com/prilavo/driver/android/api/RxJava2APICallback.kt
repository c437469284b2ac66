package com.prilavo.driver.android.api

/**
 * Answer of an API call, delivered on the main thread by RxJava2ApiCallHelper.
 */
interface RxJava2APICallback<T> {

    fun onSuccess(t: T)

    fun onFailed(throwable: Throwable)

}
