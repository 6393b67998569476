/*
 * Presenter base that holds an optional view and observes that view's lifecycle from onCreate.
 * onDestroy drops the view reference, so it is null afterwards.
 */
package com.obvavo.watermelon.base.presenter

import com.obvavo.watermelon.base.ui.IView

abstract class BasePresenter<V : IView>(mView: V?) : IPresenter<V> {

    private var mView: V? = mView

    override fun onCreate() {
        val lifecycle = this.mView?.lifecycle
        if (lifecycle != null) {
            lifecycle.addObserver(this)
        }
    }

    override fun onStart() {}

    override fun onPause() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onDestroy() {
        // After this, mView is null, so subclass code running later must null-check it.
        this.mView = null
    }
}
