/*
 * Lets the user switch Bluetooth on or off, scan for nearby printers, pair, connect, unpair and
 * disconnect them. init binds to BluetoothService, and once the binder arrives the activity
 * registers itself as listener and starts a scan. From then on every scan, pair and connect
 * request goes through the binder, and the results come back through onBluetoothStateChange, which
 * fills two lists: unbonded devices in mAdapter and bonded ones in mPairedAdapter. On a successful
 * connection it builds a PDeviceInfo from local device data and stored offsets, then hands it to
 * ConnectionProxyManager.
 */
package com.android.jckdcs.view.activity.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BlueDevice
import com.android.jckdcs.bluetooth.BluetoothEvent
import com.android.jckdcs.bluetooth.BluetoothListener
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.bluetooth.BluetoothUtil
import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.dao.DevicesModule
import com.android.jckdcs.dao.PrintOffsetModuleDao
import com.android.jckdcs.model.print.PDeviceInfo
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.DaoFactory
import com.android.jckdcs.util.DevicesLocalUtils
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.RxUtils
import com.android.jckdcs.util.callback.OnDialogListener
import com.android.jckdcs.util.print.ConnectionProxyManager
import com.android.jckdcs.util.print.PrintManager
import com.android.jckdcs.view.adapter.BluetoothDeviceAdapter
import com.android.jckdcs.view.base.BaseActivity
import com.blankj.utilcode.util.LogUtils
import com.obvavo.watermelon.rx.PermissionUtils
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.showToast
import kotlinx.android.synthetic.main.activity_bluetooth.*

class BluetoothActivity : BaseActivity(), BluetoothListener {

    private val TAG = "BluetoothActivity"
    override fun getLayoutId() = R.layout.activity_bluetooth
    // Read from the launching intent's "isAutoFinished" extra in init; when true, a successful
    // connection closes this screen.
    private var isAutoFinished: Boolean? = false
    // Holds found devices that are not bonded, while mPairedAdapter holds bonded ones; pairing
    // events move devices between the two.
    lateinit var mAdapter: BluetoothDeviceAdapter
    lateinit var mPairedAdapter: BluetoothDeviceAdapter
    private var mHandler: Handler = Handler()
    // Starts as a no-op and is replaced in init when Bluetooth is already on; cancelDiscovery and
    // DISCOVERY_FINISHED remove it from mHandler.
    private var mRefresh: Runnable = Runnable {}
    // Set when the service connects and cleared when it disconnects; every call goes through ?. so
    // requests made before binding are skipped.
    private var bluetoothBinder: BluetoothService.BluetoothBinder? = null
    // Bumped by each beginDiscovery so only the latest scan's timeout can cancel; e.g. scan 1 at 0
    // s gets 1, a restart at 4 s gets 2, and at 10 s scan 1's check sees 1 != 2 and does nothing,
    // so scan 2 runs until 14 s.
    private var discoveryGeneration = 0
    var mBluetooth = BluetoothAdapter.getDefaultAdapter()
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            bluetoothBinder = null
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Registering here is what routes the service's events into onBluetoothStateChange.
            bluetoothBinder = service as BluetoothService.BluetoothBinder?
            bluetoothBinder?.addBluetoothConnectListener(this@BluetoothActivity)
            bluetoothBinder?.bluetoothDeviceList?.apply {
                for (bluetoothDevice in this) {
                    if (!mAdapter.data.contains(bluetoothDevice)) {
                        mAdapter.addData(bluetoothDevice)
                    }
                }
            }

            // Scanning starts only here, after the binder exists, because beginDiscovery starts
            // the scan through the binder.
            beginDiscovery()
        }

    }

    // Prepares both lists and, when Bluetooth is on, shows the discovery area; BIND_AUTO_CREATE
    // creates the service if it is not running, and onServiceConnected then begins the first scan.
    override fun init() {
        super.init()
        isAutoFinished = intent?.getBooleanExtra("isAutoFinished", false)
        tbTitle.setText("打印机连接")
        mAdapter = BluetoothDeviceAdapter(arrayListOf())
        mPairedAdapter = BluetoothDeviceAdapter(arrayListOf())
        lv_bluetooth.layoutManager = LinearLayoutManager(mActivity)
        lv_bluetooth.adapter = mAdapter
        lv_paired_bluetooth.layoutManager = LinearLayoutManager(mActivity)
        lv_paired_bluetooth.adapter = mPairedAdapter
        if (BluetoothUtil.getBluetoothState(mBluetooth)) {
            ck_bluetooth.isChecked = true
            ll_discovery.visibility = View.VISIBLE
            tv_bluetoothhint.text = getString(R.string.no_device_connected)
            mRefresh = Runnable { beginDiscovery() }

        }
        val intent = Intent(this, BluetoothService::class.java)
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun initEvent() {
        //可用蓝牙点击事件
        mAdapter.setOnItemClickListener { _, _, position ->
            val bluetoothDevice = mAdapter.data[position]

            // Stops the scan first so the adapter is not still scanning while the connection is
            // made.
            cancelDiscovery()

            connectDevice(bluetoothDevice)
        }

        mPairedAdapter.setOnItemClickListener { _, _, position ->
            val bluetoothDevice = mPairedAdapter.data[position]

            cancelDiscovery()

            connectDevice(bluetoothDevice)
        }

        // Only the delete view unpairs; the lists change later, when the service reports
        // BOND_NONE.
        mPairedAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_blue_delete -> {
                    val bluetoothDevice = mPairedAdapter.data[position]
                    unpairDevice(bluetoothDevice)
                }
            }
        }

        //断开连接事件
        tv_disconnect.setOnClickListener {
            disconnectDevice()
        }

        //搜索蓝牙设备
        tv_search_bluetooth.setOnClickListener {
            if (BluetoothUtil.getBluetoothState(mBluetooth)) {
                // The scan is posted with a 50 ms delay on mHandler, while the views below switch
                // to the scanning layout at once.
                mHandler.postDelayed({
                    beginDiscovery()
                }, 50)
                tv_search_bluetooth.visibility = View.GONE
                ll_discovery.visibility = View.VISIBLE
                rl_discovery.visibility = View.VISIBLE
            } else {
                ll_discovery.visibility = View.GONE
                rl_discovery.visibility = View.GONE
                showToast(mActivity, getString(R.string.bluetooth_turned_off))
            }
            cheakDeviceListisEmpty()
        }

        //停止或重新扫描
        tv_cancel_discovery.setOnClickListener {
            // One button both stops and restarts; it picks the action by comparing its current
            // text with the strings that beginDiscovery and cancelDiscovery put on it.
            if (tv_cancel_discovery.text.toString() == getString(R.string.stopDiscovery))
                cancelDiscovery()
            else if (tv_cancel_discovery.text.toString() == getString(R.string.reDiscovery))
                beginDiscovery()

        }

        //打开关闭蓝牙状态
        ck_bluetooth.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                checkPermission()
                BluetoothUtil.setBlueToothStatus(true, mBluetooth)
                ck_bluetooth.isChecked = true
                tv_bluetoothhint.text = getString(R.string.no_device_connected)
                tv_search_bluetooth.text = getString(R.string.search_blue_device)
                tv_search_bluetooth.visibility = View.VISIBLE
            } else {
                cancelDiscovery()
                BluetoothUtil.setBlueToothStatus(false, mBluetooth)
                ll_discovery.visibility = View.GONE
                rl_discovery.visibility = View.GONE
                tv_disconnect.visibility = View.GONE
                tv_bluetoothhint.setText(R.string.bluetoothhint)
                // Passing null clears both lists, so no devices stay on screen while Bluetooth is
                // off.
                mAdapter.setNewData(null)
                mPairedAdapter.setNewData(null)
                tv_search_bluetooth.visibility = View.GONE
                cheakDeviceListisEmpty()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelDiscovery()
        // The listener is removed before unbinding so the service no longer calls back into the
        // destroyed activity.
        bluetoothBinder?.removeBluetoothConnectListener(this)
        unbindService(connection)
    }

    override fun onStart() {
        super.onStart()
        // Runs on each return to the screen, so the hint shows the printer that is already
        // connected.
        MyBluetoothManager.isConnected {
            if (it) {
                tv_bluetoothhint.text = ("当前连接设备:" + PrintManager.getPrinterName())
                tv_disconnect.visibility = View.VISIBLE
            }
        }
    }

    // Asks for coarse location only on API 23 and above, where discovery results need it; the
    // request callback is empty, so enabling Bluetooth continues whatever the user answers.
    @SuppressLint("CheckResult")
    @TargetApi(23)
    private fun checkPermission() {
        //判断Android版本是否不低于23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isGranted(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

            } else {
                PermissionUtils.create(mActivity).request(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                }
            }
        }

    }

    //开始扫描蓝牙设备
    private fun beginDiscovery() {
        // Clears both lists before FOUND events fill them again, then schedules a stop after 10 *
        // 1000 = 10,000 ms, tied to compositeDisposable.
        progress_bar.visibility = View.VISIBLE
        rl_discovery.visibility = View.VISIBLE
        tv_discovery_start.setText(R.string.searching_bluetooth_devices)
        tv_cancel_discovery.text = getString(R.string.stopDiscovery)
        bluetoothBinder?.starFound(mActivity)
        mAdapter.setNewData(null)
        mPairedAdapter.setNewData(null)
        cheakDeviceListisEmpty()

        val generation = ++discoveryGeneration
        RxUtils.delay(compositeDisposable, 10 * 1000) {
            if (generation == discoveryGeneration)
                cancelDiscovery()
        }
    }

    //停止扫描蓝牙设备
    private fun cancelDiscovery() {
        progress_bar.visibility = View.GONE
        mHandler.removeCallbacks(mRefresh)
        // The total counts both lists, e.g. 3 available plus 2 paired gives 5.
        tv_discovery_start.text = "共搜索到${mAdapter.data.size + mPairedAdapter.data.size}个蓝牙设备"
        tv_cancel_discovery.text = getString(R.string.reDiscovery)
        bluetoothBinder?.cancelDiscovery()
    }

    //是否启用标题
    private fun cheakDeviceListisEmpty() {
        // Each section header is shown only while its list has at least one device.
        val checkList = mAdapter.data
        if (!checkList.isEmpty()) {
            tv_available_equipment.visibility = View.VISIBLE
        } else {
            tv_available_equipment.visibility = View.GONE
        }
        val checkPairList = mPairedAdapter.data
        if (!checkPairList.isEmpty()) {
            tv_paired_equipment.visibility = View.VISIBLE
        } else {
            tv_paired_equipment.visibility = View.GONE
        }

    }

    //刷新蓝牙状态
    private fun refreshConnectState(device: BluetoothDevice) {
        val deviceName = device.name
        setConnectedDeviceName(deviceName)
    }

    private fun setConnectedDeviceName(deviceName: String) {
        tv_bluetoothhint.text = "当前连接设备：$deviceName"
        tv_disconnect.visibility = View.VISIBLE
    }

    private lateinit var paperDialog: Dialog

    //连接失败提示
    private fun showDialog() {
        // Both buttons do nothing; the dialog only tells the user why the connection may have
        // failed.
        paperDialog = DialogUtils.createTwoBtnDialog(mActivity, "连接失败", "可能失败原因：\n 1.当前设备蓝牙未开启，或不在通信范围内（10米）。 \n 2.当前设备已与其他设备连接，请断开后重试。", "确定", "取消", object : OnDialogListener {
            override fun onSure() {
            }

            override fun onCancel() {

            }
        })
        paperDialog.show()
    }

    //连接设备
    private fun connectDevice(bluetooth: BluetoothDevice) {
        // An unbonded device is paired first; its BOND_BONDED event calls connectDevice again, and
        // that time the bond state leads to doConnect.
        if (bluetooth.bondState == BluetoothDevice.BOND_NONE)
            bluetoothBinder?.matchingDevice(bluetooth, this)
        else
            bluetoothBinder?.doConnect(bluetooth, this)
    }

    //匹配设备
    fun pairDevice(bluetooth: BluetoothDevice) = if (bluetooth.bondState == BluetoothDevice.BOND_BONDED)
        true
    else {
        DialogUtils.showProgressDialog(mActivity, getString(R.string.start_bonding))
        bluetoothBinder?.matchingDevice(bluetooth, this)
        false
    }


    //取消匹配
    fun unpairDevice(bluetooth: BluetoothDevice) {
        bluetoothBinder?.unpairDevice(bluetooth)
    }

    //断开连接
    fun disconnectDevice() {
        bluetoothBinder?.closeConnect()
    }

    override fun onBluetoothStateChange(state: Int, device: BluetoothDevice?) {
        // Every status from the service lands here; several branches unwrap device with !!, so
        // those events need a non-null device.
        when (state) {
            // 连接成功
            BluetoothEvent.CONNECT -> {
                val name = BluetoothUtil.getNameSafe(device!!)
                AppUtils.setBlackMarkHeight(name)

                // The printer type's mapped name wins; a null or empty lookup falls back to the
                // type derived from the Bluetooth name.
                val printJson = ConnectionProxyManager.getDeviceNameByCode(PrintManager.getPrinterType())
                val printEngine = if (printJson.isNullOrEmpty()) BluetoothUtil.getDeviceType(name) else printJson
                // A model unknown to local storage becomes a fresh DevicesModule with only its
                // name set, and the next line converts it to a PDeviceInfo through JSON.
                var devicesModule = DevicesLocalUtils.getDeviceByName(printEngine) ?: DevicesModule().apply { this.name = printEngine }
                val deviceInfo = json2Any(any2Json(devicesModule), PDeviceInfo::class.java)!!
                deviceInfo.deviceName = name
                deviceInfo.address = device.address
                // Stored offsets are keyed by the Bluetooth name; when no row matches, unique()
                // returns null and the offsets keep their defaults.
                val offSetBean =
                        DaoFactory.printOffsetDao()
                                .queryBuilder()
                                .where(PrintOffsetModuleDao.Properties.BluetoothNumber.eq(deviceInfo.deviceName)).unique()
                offSetBean?.vOffset?.apply { deviceInfo.vOffset = this.toFloat() }
                offSetBean?.hOffset?.apply { deviceInfo.hOffset = this.toFloat() }
                //B21、D11、B32打印机不读取版本号
                if (deviceInfo.name.startsWith("B21") || deviceInfo.name.startsWith("D11") || deviceInfo.name.startsWith("B32")) {

                } else {
                    try {
                        val hardWareVersion = PrintManager.getHardWareVersion()
                        // parseInt only validates: "12" is kept, while "1.2" or a null value
                        // throws and is stored as "".
                        Integer.parseInt(hardWareVersion)
                        deviceInfo.hardwareVersion = hardWareVersion
                    } catch (e: Exception) {
                        deviceInfo.hardwareVersion = ""
                    }
                    try {
                        val softwareVersion = PrintManager.getSoftwareVersion()
                        Integer.parseInt(softwareVersion)
                        deviceInfo.softwareVersion = softwareVersion
                    } catch (e: Exception) {
                        deviceInfo.softwareVersion = ""
                    }
                    LogUtils.e("蓝牙连接成功，printerHardWareVersion: ${deviceInfo.hardwareVersion}, softwareVersion: ${deviceInfo.softwareVersion}")
                }
                // The connection is registered before the hint updates and before any auto-finish,
                // so callers see the device as soon as the screen closes.
                ConnectionProxyManager.setConnectDevice(deviceInfo, ConnectionProxyManager.ConnectType.bluetooth)
                //重新连接后，保存为上次连接蓝牙
                AppUtils.saveBluetoothDevice(device)
                refreshConnectState(device)
                if (isAutoFinished!!)
                    finish()
            }
            // 连接断开
            BluetoothEvent.DISCONNECT, BluetoothEvent.COVER_DISCONNECT -> {
                tv_disconnect.visibility = View.GONE
                tv_bluetoothhint.text = getString(R.string.no_device_connected)
            }

            // 正在配对
            BluetoothEvent.BOND_BONDING -> {
                // Shows progress with the device name while the system pairs.
                DialogUtils.showProgressDialog(mActivity, getString(R.string.bond_bonding) + device!!.name)

            }

            // 配对完成
            BluetoothEvent.BOND_BONDED -> {
                // Finishes the pairing started by connectDevice: the device moves from the
                // available list to the paired list and the connection goes ahead.
                DialogUtils.dismissProgressDialog()
                if (mAdapter.data.contains(device))
                    mAdapter.remove(mAdapter.data.indexOf(device))
                if (!mPairedAdapter.data.contains(device))
                    mPairedAdapter.addData(device!!)
                connectDevice(device!!)
                cheakDeviceListisEmpty()
            }

            // 取消配对
            BluetoothEvent.BOND_NONE -> {
                // Reverses a pairing: the device goes back to the available list, and if the hint
                // shows it as connected, clicking disconnect drops that connection.
                if (!mAdapter.data.contains(device)) {
                    mAdapter.addData(device!!)
                }
                if (mPairedAdapter.data.contains(device)) {
                    mPairedAdapter.remove(mPairedAdapter.data.indexOf(device))
                    if (tv_bluetoothhint.text.toString().contains(device!!.name))
                        tv_disconnect.performClick()
                }
                cheakDeviceListisEmpty()
                // Also closes the progress dialog left by a pairing attempt that ended unbonded.
                DialogUtils.dismissProgressDialog()

            }

            // 蓝牙已打开
            BluetoothEvent.STATE_ON -> {
                ck_bluetooth.isChecked = true
            }
            // 蓝牙已关闭
            BluetoothEvent.STATE_OFF -> {
                ck_bluetooth.isChecked = false
            }

            // 发现设备，按配对状态加入对应列表
            BluetoothEvent.FOUND -> {
                // A device reported as UNBOND goes to the available list; any other status goes to
                // the paired list.
                BlueDevice.transferBlueStatus(device!!) { status ->
                    if (status == BlueDevice.UNBOND) {
                        mAdapter.addData(device!!)
                    } else {
                        mPairedAdapter.addData(device!!)
                    }
                    cheakDeviceListisEmpty()
                }
            }

            BluetoothEvent.DISCOVERY_FINISHED -> {
                // Acts only once the adapter confirms it is no longer scanning; it updates the
                // same views as cancelDiscovery but does not call the binder.
                if (!mBluetooth.isDiscovering) {
                    // 关闭进度条等相关操作
                    mHandler.removeCallbacks(mRefresh)
                    progress_bar.visibility = View.GONE
                    tv_discovery_start.text = "共搜索到${mAdapter.data.size + mPairedAdapter.data.size}个蓝牙设备"
                    tv_cancel_discovery.text = "重新搜索"
                }
            }

            // 连接失败
            BluetoothEvent.ERROR -> {
                // The hint shows the failure and the dialog lists likely causes.
                tv_bluetoothhint.text = getString(R.string.connect_fail)
                showDialog()
            }

        }
    }
}
