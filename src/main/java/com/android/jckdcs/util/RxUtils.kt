/*
 * Runs a callback either on throttled view clicks or after a delay on the main thread. Each helper
 * subscribes at once and adds the subscription to the optional CompositeDisposable, so its owner
 * can cancel it.
 */
package com.android.jckdcs.util

import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * Rx工具类
 */
object RxUtils {
    fun viewThrottleClicks(view: View, compositeDisposable: CompositeDisposable? = null, subscribe: () -> Unit) {
        // throttleFirst passes the first click and drops any further clicks within the next
        // second.
        val disposable = view.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe { subscribe() }
        if (compositeDisposable != null) disposable.addTo(compositeDisposable)
    }


    fun delay(compositeDisposable: CompositeDisposable? = null, milliDuration: Long = 1000, subscribe: () -> Unit) {
        // delay emits on RxJava's computation scheduler, so observeOn moves the callback back to
        // the main thread. Errors are reported to Bugly rather than passed to the callback.
        val disposable = Single.just("").delay(milliDuration, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ subscribe() }, { t -> CrashReport.postCatchedException(t) })
        if (compositeDisposable != null) disposable.addTo(compositeDisposable)
    }
}
