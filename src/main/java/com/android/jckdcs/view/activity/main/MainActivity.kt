/*
 * Hosts the home and my tabs and the scan button while bound to BluetoothService. init starts and
 * binds the service, recovers or creates the two fragments and shows home. The ServiceConnection
 * auto-connects and registers this activity as a Bluetooth listener, and onDestroy removes the
 * listener and unbinds. showFragment keeps one fragment visible and tracks it in fragment.
 */
package com.android.jckdcs.view.activity.main

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.fragment.app.Fragment

import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothListener
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.activity.ScanActivity
import com.android.jckdcs.view.base.BaseActivity
import com.android.jckdcs.view.fragment.MainHomeFragment
import com.android.jckdcs.view.fragment.MainMyFragment
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), BluetoothListener {
    override fun onBluetoothStateChange(state: Int, device: BluetoothDevice?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    private val TAG = "MainActivity"

    lateinit var mPrintUtils: PrintUtils
    // Index 0 is the home fragment and index 1 the my fragment; init and the tab listener both
    // rely on this order.
    private var fragments = arrayOf<Fragment?>()
    private var fragment: Fragment? = null
    // Captured in onCreate ahead of the superclass call, so init can tell a fresh start from a
    // recreation.
    private var savedInstanceState: Bundle? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG, "onDestroy")
        // The listener is removed before unbinding; if the service never connected or has already
        // disconnected, the binder is null and the call is skipped.
        bluetoothBinder?.removeBluetoothConnectListener(this@MainActivity)
        unbindService(connection)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e(TAG, "onNewIntent")
    }

    override fun init() {
        super.init()
        Log.e(TAG, "init")
        mPrintUtils = PrintUtils.create(mActivity)
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy until it is stopped elsewhere.
        startService(Intent(mActivity, BluetoothService::class.java))
        bindService(Intent(this, BluetoothService::class.java), connection, BIND_AUTO_CREATE)

        fragments = if (savedInstanceState == null) {
            arrayOf(
                MainHomeFragment(),
                MainMyFragment()
            )
        } else {
            // Fragments come back under the class-name tags that showFragment sets; a missing one
            // is created fresh, so a restored fragment is not added a second time.
            val homeFragment =
                supportFragmentManager.findFragmentByTag(MainHomeFragment::class.java.name)
            val myFragment =
                supportFragmentManager.findFragmentByTag(MainMyFragment::class.java.name)

            arrayOf(
                homeFragment ?: MainHomeFragment(),
                myFragment ?: MainMyFragment()
            )
        }
        showFragment(fragments[0]!!)

    }

    override fun initEvent() {
        rgFun.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbFunHome -> showFragment(fragments[0]!!)
                R.id.rbFunMy -> showFragment(fragments[1]!!)
            }
        }
        ivScan.setOnClickListener {
            // The loading dialog covers the printer check, and ScanActivity opens only inside
            // onCanPrint.
            mPrintUtils.isCanPrint(onStart = {
                mLoadDialog.show()
            }, onEnd = {
                mLoadDialog.dismissAllowingStateLoss()
            }, onCanPrint = {
                val intent = Intent(mActivity, ScanActivity::class.java)
                intent.putExtra("title", "扫描打印")
                intent.putExtra("isFinishedAfterScan", false)
                startActivity(intent)
            })
        }
    }

    private var bluetoothBinder: BluetoothService.BluetoothBinder? = null
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.e("connection", "disconnect")
            bluetoothBinder?.removeBluetoothConnectListener(this@MainActivity)
            bluetoothBinder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder) {
            Log.e("connection", "connected")
            // The cast succeeds only for the service's own BluetoothBinder; autoConnect runs
            // before this activity registers as a listener.
            bluetoothBinder = service as BluetoothService.BluetoothBinder
            bluetoothBinder?.autoConnect()
            bluetoothBinder?.addBluetoothConnectListener(this@MainActivity)
        }

    }

    private fun showFragment(baseFragment: Fragment) {
        if (baseFragment == fragment) {
            return
        }
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Each fragment is added once, tagged with its class name, and afterwards only shown or
        // hidden, so it keeps its state across tab switches.
        if (!baseFragment.isAdded) {
            beginTransaction.add(R.id.fl_main, baseFragment, baseFragment::class.java.name)
        }
        beginTransaction.show(baseFragment)
        fragment?.let {
            beginTransaction.hide(it)
        }
        beginTransaction.commitAllowingStateLoss()
        fragment = baseFragment
    }

}
