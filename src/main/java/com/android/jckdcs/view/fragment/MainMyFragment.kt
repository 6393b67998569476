/*
 * Shows the user's page: the printer connection status, app version and the logged-in user name,
 * plus entries to the settings, template selection and Bluetooth screens. The exit entry asks for
 * confirmation, then clears the stored login and restarts from the splash screen. initEvent
 * registers the fragment with the default EventBus and onDestroy unregisters it. While registered,
 * each BluetoothEvent delivered on the main thread rewrites the status label that init first
 * filled from MyBluetoothManager.isConnected.
 */
package com.android.jckdcs.view.fragment

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothEvent
import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.callback.OnDialogListener
import com.android.jckdcs.view.activity.bluetooth.BluetoothActivity
import com.android.jckdcs.view.activity.main.SplashActivity
import com.android.jckdcs.view.activity.setting.SettingsActivity
import com.android.jckdcs.view.activity.template.TemplateSelectActivity
import com.android.jckdcs.view.base.BaseFragment
import com.android.jcycgj.bean.LoginBean
import com.obvavo.watermelon.util.getAppVersionName

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainMyFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_main_my

    /**
     * Set only by initPersonData; reading it before initData has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginBean: LoginBean
    override fun init(view: View) {
        hideStatusBar()
        // The callback looks the view up again and uses safe calls, so nothing happens if the
        // fragment has no view when the result arrives.
        MyBluetoothManager.isConnected {
            if (it) {
                this.view?.findViewById<TextView>(R.id.tv_connnect_status)
                    ?.text = getString(R.string.connected)
            } else {
                this.view?.findViewById<TextView>(R.id.tv_connnect_status)
                    ?.text = getString(R.string.unconnected)
            }
        }
        // view!! throws if init runs without an inflated view.
        this.view!!.findViewById<TextView>(R.id.tv_version_name)
            .text = getAppVersionName(mActivity)
    }

    override fun initData() {
        initPersonData()
    }

    private fun initPersonData() {
        loginBean = AppUtils.getLoginData()
        view!!.findViewById<TextView>(R.id.tv_user_name)
            .text = loginBean.username
    }

    override fun initEvent() {
        // Must stay paired with the unregister in onDestroy, because EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this)
        view!!.findViewById<TextView>(R.id.tv_exit)
            .setOnClickListener {
                DialogUtils.createTwoBtnDialog(
                    mActivity,
                    getString(R.string.alert_title),
                    getString(R.string.exit_alert),
                    object : OnDialogListener {
                        override fun onSure() {
                            AppUtils.clearLoginData()
                            // The stored login is cleared before the splash screen starts, and the
                            // host activity is finished so Back cannot return to this page.
                            startActivity(Intent(mActivity, SplashActivity::class.java))
                            mActivity?.finish()
                        }

                        override fun onCancel() {

                        }
                    }
                )
            }

        view!!.findViewById<ConstraintLayout>(R.id.cl_settings)
            .setOnClickListener {
                startActivity(Intent(mActivity, SettingsActivity::class.java))
            }

        view!!.findViewById<ConstraintLayout>(R.id.cl_print_config)
            .setOnClickListener {
                startActivity(Intent(mActivity, TemplateSelectActivity::class.java))
            }

        view!!.findViewById<ConstraintLayout>(R.id.cl_printer_config)
            .setOnClickListener {
                startActivity(Intent(mActivity, BluetoothActivity::class.java))
            }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(bluetoothEvent: BluetoothEvent) {
        // Statuses 6, 10 and 1 show the unconnected text and 2 shows the connected text; any other
        // status leaves the label unchanged.
        when (bluetoothEvent.status) {
            6, 10, 1 -> {
                view?.findViewById<TextView>(R.id.tv_connnect_status)
                    ?.text = getString(R.string.unconnected)
            }
            2 -> {
                view?.findViewById<TextView>(R.id.tv_connnect_status)
                    ?.text = getString(R.string.connected)
            }
        }
    }

    override fun onDestroy() {
        Log.d("MainMyFragment", "onDestroy")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
