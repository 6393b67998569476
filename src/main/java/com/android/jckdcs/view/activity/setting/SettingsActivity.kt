/*
 * Shows the settings menu and wires each row to where it leads. The password and permission rows
 * start activities, the privacy policy and user license rows open a web page through
 * goToWebViewActivity with a title string, and logout shows a one-button dialog.
 */
package com.android.jckdcs.view.activity.setting

import android.content.Intent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.android.jckdcs.R
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.view.activity.main.SetPasswordActivity
import com.android.jckdcs.view.base.BaseActivity
import com.obvavo.watermelon.view.TitleBar

class SettingsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun init() {
        super.init()

        findViewById<TitleBar>(R.id.tbTitle).setText(getString(R.string.setting))
    }

    override fun initEvent() {
        // Each row goes through the base class helper viewThrottleClicks rather than a plain click
        // listener, and each handler only navigates or shows a dialog.
        viewThrottleClicks(findViewById<ConstraintLayout>(R.id.cl_modify_password)) {
            startActivity(Intent(mActivity,SetPasswordActivity::class.java))
        }
        viewThrottleClicks(findViewById<ConstraintLayout>(R.id.cl_privacy_permission_setting)) {
            startActivity(Intent(mActivity,PrivacyPermissionSettingActivity::class.java))
        }
        viewThrottleClicks(findViewById<ConstraintLayout>(R.id.cl_privacy_policy)) {
            goToWebViewActivity(getString(R.string.privacy_policy),"http://docs.example/html/jcys.html")
        }
        viewThrottleClicks(findViewById<ConstraintLayout>(R.id.cl_user_license)) {
            goToWebViewActivity(getString(R.string.user_license),"http://docs.example/html/jcUser.html")
        }

        // Logout only shows a one-button dialog here; the lambda passed as the last argument
        // receives the dialog.
        viewThrottleClicks(findViewById<TextView>(R.id.tv_logout)) {
            DialogUtils.createOneBtnDialog(this, "提示", getString(R.string.logout_content)) { dialog ->

            }
        }
    }
}
