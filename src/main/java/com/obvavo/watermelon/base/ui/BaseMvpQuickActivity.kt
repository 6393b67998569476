/*
 * Activity base that builds its presenter from getPresenter on first use of mPresenter and reuses
 * it afterwards.
 */
package com.obvavo.watermelon.base.ui

import com.obvavo.watermelon.base.presenter.BasePresenter

abstract class BaseMvpQuickActivity<V : IView, P : BasePresenter<V>> : BaseQuickActivity() {

    /**
     * 延迟初始化Presenter.
     */
    val mPresenter: P by lazy { getPresenter() }

    abstract fun getPresenter(): P
}
