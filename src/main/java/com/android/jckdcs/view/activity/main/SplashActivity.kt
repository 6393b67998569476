/*
 * Decides where the app starts and logs the screen's width, height, density and dpi on init. If
 * the license and privacy policy were already accepted, it waits 2 seconds and then opens
 * MainActivity or LoginActivity based on the stored login flag. Otherwise it hides the splash
 * background and shows a confirmation dialog whose two links open web pages. Agreeing stores the
 * acceptance and routes the same way with no delay, while disagreeing closes the app's entry
 * screen.
 */
package com.android.jckdcs.view.activity.main

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.view.base.BaseActivity
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.util.getScreenDensity
import com.obvavo.watermelon.util.getScreenDensityDpi
import com.obvavo.watermelon.util.getScreenHeight
import com.obvavo.watermelon.util.getScreenWidth
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun init() {
        super.init()
        Log.d("screen", "width px == ${getScreenWidth(mActivity)}")
        Log.d("screen", "height px == ${getScreenHeight(mActivity)}")
        Log.d("screen", "density == ${getScreenDensity(mActivity)}")
        Log.d("screen", "dpi == ${getScreenDensityDpi(mActivity)}")
    }

    override fun initEvent() {
        if (AppUtils.isUserLisenceAndPrivacyPolicyConfirmed()) {
            // Navigation is delayed 2 seconds. Because the Single is added to compositeDisposable,
            // disposing it before then cancels the pending navigation.
            Single.just("").delay(2, TimeUnit.SECONDS)
                .subscribe { _ ->
                    if (AppUtils.getLoginData().isLogin) {
                        openActivity(MainActivity::class.java)
                    } else {
                        openActivity(LoginActivity::class.java)
                    }
                    // Finishing removes the splash from the back stack, so pressing back from the
                    // next screen does not return here.
                    finish()
                }
                .addTo(compositeDisposable)
        } else {
            // The background stays hidden while the dialog is open and is shown again in onAgree.
            splash_bg.visibility = View.GONE
            DialogUtils.showLisenceConfirmDialog(this, object : DialogUtils.OnLisenceConfirmListener {
                override fun onLisenceAChoose() {
                    goToWebViewActivity(getString(R.string.user_license),"http://docs.web.example/html/jcUser.html")
                }

                override fun onLisenceBChoose() {
                    goToWebViewActivity(getString(R.string.privacy_policy),"http://docs.web.example/html/jcys.html")
                }

                override fun onAgree() {
                    splash_bg.visibility = View.VISIBLE
                    // The acceptance is stored before navigating, so the next launch takes the
                    // timed path instead of showing the dialog.
                    AppUtils.setUserLisenceAndPrivacyPolicyConfirmed()
                    if (AppUtils.getLoginData().isLogin) {
                        openActivity(MainActivity::class.java)
                    } else {
                        openActivity(LoginActivity::class.java)
                    }
                    finish()
                }

                override fun onDisagree() {
                    // Nothing is stored, so the dialog appears again on the next launch.
                    finish()
                }

            })

        }
    }
}
