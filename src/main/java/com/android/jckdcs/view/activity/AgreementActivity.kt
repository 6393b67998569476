/*
 * A WebActivity subclass whose only change is an empty initEvent.
 */
package com.android.jckdcs.view.activity

/**
 * 用户协议
 */
class AgreementActivity : WebActivity() {

    override fun initEvent() {
    }

}
