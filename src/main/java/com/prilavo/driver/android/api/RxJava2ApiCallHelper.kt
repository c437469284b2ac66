package com.prilavo.driver.android.api

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object RxJava2ApiCallHelper {

    /**
     * Runs the call on the io scheduler and answers on the main thread. An exception thrown by
     * onSuccess ends the subscription and reaches onFailed.
     */
    fun <T> call(observable: Observable<T>, callback: RxJava2APICallback<T>): Disposable {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onSuccess(it) }, { callback.onFailed(it) })
    }

}
