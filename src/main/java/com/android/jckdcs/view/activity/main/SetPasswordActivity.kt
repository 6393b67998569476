/*
 * Validates a password-change form and sends it to the server. initEvent sets up two things: a
 * live check that flags the new password while its first character is not uppercase, and a submit
 * click that runs nested checks in a fixed order. Each failing check puts an error on its own
 * field and stops there. Only when every check passes does setPassword post all three values.
 * Success shows a toast and closes the screen; a failure shows the server's message and keeps the
 * screen open.
 */
package com.android.jckdcs.view.activity.main

import android.text.TextUtils
import com.android.jckdcs.R
import com.android.jckdcs.net.JCNoTCallBack
import com.android.jckdcs.view.base.BaseActivity
import com.jakewharton.rxbinding3.widget.textChanges
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_change_password.*

class SetPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_change_password

    override fun init() {
        super.init()

        tbTitle.setText(getString(R.string.reset_password))
    }

    override fun initEvent() {
        // textChanges also emits the field's current text on subscribe. An empty field skips the
        // check, so no error shows when the screen opens. Adding the subscription to
        // compositeDisposable lets it be disposed with the activity's other subscriptions.
        et_new_pass.textChanges().subscribe{
            // For example, "abc" or "1abc" sets the error, but "Abc" does not.
            if (it.isNotEmpty() && !it.get(0).isUpperCase()){
                et_new_pass.error=getString(R.string.please_input_first_upper_case)
            }
        }.addTo(compositeDisposable)
        tv_submit.setOnClickListener {
            if (!TextUtils.isEmpty(et_old_pass.text)) {
                // The length counts characters, so "12345" fails with password_tips and "123456"
                // passes this check.
                if (et_old_pass.text.toString().length<6){
                    et_old_pass.error = getString(R.string.password_tips)
                    return@setOnClickListener
                }
                if (!TextUtils.isEmpty(et_new_pass.text)) {
                    if (et_new_pass.text.toString().length<6) {
                        et_new_pass.error = getString(R.string.password_tips)
                        return@setOnClickListener
                    }
                    // Runs only after the length check, so the new password has at least 6
                    // characters here. For example, "Secret1" passes and "secret1" fails.
                    if (!TextUtils.isEmpty(et_new_pass.text!!.take(1)) &&
                        et_new_pass.text!![0].isUpperCase()) {

                        // A new password that equals the old one is rejected with
                        // new_password_tips.
                        if (et_old_pass.text.toString() != et_new_pass.text.toString()) {
                            if (!TextUtils.isEmpty(et_confirm_pass.text)) {
                                // The comparison is exact and case-sensitive, so "Secret1" and
                                // "secret1" count as inconsistent.
                                if (et_new_pass.text.toString() == et_confirm_pass.text.toString()) {
                                    setPassword(et_old_pass.text.toString(), et_new_pass.text.toString(), et_confirm_pass.text.toString())
                                } else {
                                    et_confirm_pass.error =
                                        getString(R.string.two_times_pass_inconsistent)
                                }
                            } else {
                                et_confirm_pass.error =
                                    getString(R.string.please_input_confirm_password)
                            }
                        } else {
                            et_new_pass.error = getString(R.string.new_password_tips)
                        }
                    }else {
                        et_new_pass.error = getString(R.string.please_input_first_upper_case)
                    }
                } else {
                    et_new_pass.error = getString(R.string.please_input_new_pass)
                }
            } else {
                et_old_pass.error = getString(R.string.please_input_old_pass)
            }


        }
    }
    // Sent as old_pwd, new_pwd and new_repwd, with the confirmation included even though it
    // already equals the new password.
    private fun setPassword(oldpass: String, newpass: String, confirmpass: String){
        PostRequest()
            .setUrl(" http://oa.server.example:9980/client/user/changePassword")
            .addParameter("old_pwd", oldpass)
            .addParameter("new_pwd", newpass)
            .addParameter("new_repwd", confirmpass)
            .setLoading(mLoadDialog)
            .request(object : JCNoTCallBack() {
                override fun onNext(t: String) {
                    showToast(mActivity,getString(R.string.change_success))
                    // Closing the screen returns the user to whatever screen opened it.
                    finish()
                }
                override fun onError(code: String, msg: String) {
                    // The screen stays open with its input intact, so the user can correct it and
                    // submit again.
                    showToast(mActivity, msg)
                }
            })
    }
}
