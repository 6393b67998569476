/*
 * Shows the reset-password screen: getLayoutId supplies the layout, and init sets the toolbar
 * title from a string resource after super.init runs.
 */
package com.android.jckdcs.view.activity.main

import com.android.jckdcs.R
import com.android.jckdcs.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_reset_password
    }

    override fun init() {
        super.init()
        tbTitle.setText(getString(R.string.reset_password))
    }

    override fun initEvent() {
        tv_submit.setOnClickListener {

        }
    }


}
