/*
 * Handles sign-in: the agreement links open in the web viewer, the login button validates the form
 * in order, and login posts the credentials, stores the returned LoginBean and moves on to
 * MainActivity.
 */
package com.android.jckdcs.view.activity.main

import android.text.TextUtils

import com.android.jckdcs.R
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.base.BaseActivity
import com.android.jcycgj.bean.LoginBean
import com.obvavo.watermelon.request.PostRequest
import com.obvavo.watermelon.util.showToast
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun init() {
        super.init()
    }

    override fun initEvent() {
        // Both agreement links pass a localized title and a fixed page address to
        // goToWebViewActivity.
        viewThrottleClicks(tv_user_agreement) {
            val title = getString(R.string.user_license)
            val userLicense = "http://static.example/html/jcUser.html"
            goToWebViewActivity(title, userLicense)
        }

        viewThrottleClicks(tv_privacy_agreement) {
            val title = getString(R.string.privacy_policy)
            val userLicense = "http://static.example/html/jcys.html"
            goToWebViewActivity(title, userLicense)
        }

        // Checks run in order and stop at the first failure: the privacy box must be ticked, then
        // the username and password must be non-empty, then the password needs at least 6
        // characters, so "12345" gets the invalid-password toast.
        tv_login.setOnClickListener {
            if (login_check_privacy.isChecked) {
                if (!TextUtils.isEmpty(etUsername.text)) {
                    if (!TextUtils.isEmpty(etPassword.text)) {
                        if (etPassword.text.toString().length >= 6) {

                            login(
                                etUsername.text.toString(),
                                etPassword.text.toString()
                            )
                        } else {
                            showToast(mActivity, getString(R.string.please_input_valid_password))
                        }
                    } else {
                        showToast(mActivity, getString(R.string.please_input_password))
                    }
                } else {
                    showToast(mActivity, getString(R.string.please_input_user_name))
                }
            } else {
                showToast(this, "! 登录前请阅读并同意相关协议", 1)

            }

        }
    }

    private fun login(username: String, password: String) {
        // The username is sent as the "account" parameter, and mLoadDialog is handed to the
        // request as its loading indicator.
        PostRequest()
            .setUrl(" http://service.example:9980/client/Login")
            .apply {
                addParameter("account", username)
                addParameter("password", password)
            }
            .setLoading(mLoadDialog)
            .request(object : JCCallBack<LoginBean>() {
                // The loading dialog is closed, then the server's error message is shown as a
                // toast.
                override fun onError(code: String, msg: String) {
                    mLoadDialog.dismiss()
                    showToast(mActivity, msg)
                }


                // On success the login data is saved before MainActivity opens, and RESULT_OK is
                // set before this screen finishes.
                override fun onNext(t: LoginBean) {

                    AppUtils.saveLoginData(t)
                    showToast(mActivity, R.string.login_success)
                    setResult(RESULT_OK)
                    openActivity(MainActivity::class.java)
                    finish()
                }

            })
    }
}
