/*
 * Shows the phone verification screen, whose next button opens ResetPasswordActivity without
 * checking any input or finishing this screen.
 */
package com.android.jckdcs.view.activity.main

import com.android.jckdcs.R
import com.android.jckdcs.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_verify_phone.*

class VerifyPhoneActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_verify_phone

    override fun initEvent() {
        tv_next.setOnClickListener {
            openActivity(ResetPasswordActivity::class.java)
        }
    }
}
