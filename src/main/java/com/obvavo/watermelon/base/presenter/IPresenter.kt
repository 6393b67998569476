/*
 * Makes a presenter a lifecycle observer: once added to a View's Lifecycle, each method below is
 * called when the event named in its annotation is dispatched.
 */
package com.obvavo.watermelon.base.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.obvavo.watermelon.base.ui.IView

/**
 * Presenter跟随View的生命周期
 */
interface IPresenter<V : IView> : LifecycleObserver {

    /**
     * None of the six has a default body, so every implementation supplies all of them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume()

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause()

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy()
}
