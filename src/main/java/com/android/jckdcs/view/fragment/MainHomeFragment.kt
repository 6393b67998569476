/*
 * Shows the app's home screen: a banner carousel, a list of hot print products, shortcut tiles to
 * other screens and a printer connection badge. Home data is fetched on every resume and again
 * whenever the fragment is shown after being hidden, and the reply is split into banner and
 * hot-list rendering. Bluetooth connect and disconnect events arrive through EventBus on the main
 * thread. On connect, a device description is built from local device data, saved print offsets
 * and, for most models, the printer's version strings, and is then handed to
 * ConnectionProxyManager. Printing a hot item goes through PrintUtils, which is created in init
 * and must exist before any print or disconnect event is handled.
 */
package com.android.jckdcs.view.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothEvent
import com.android.jckdcs.bluetooth.BluetoothUtil
import com.android.jckdcs.bluetooth.MyBluetoothManager
import com.android.jckdcs.dao.DevicesModule
import com.android.jckdcs.dao.PrintOffsetModule
import com.android.jckdcs.dao.PrintOffsetModuleDao
import com.android.jckdcs.model.Banner
import com.android.jckdcs.model.IndexPage
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PDeviceInfo
import com.android.jckdcs.model.print.PrintInfoBean
import com.android.jckdcs.net.JCCallBack
import com.android.jckdcs.presenter.TemplatePresenter
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.DaoFactory
import com.android.jckdcs.util.DevicesLocalUtils
import com.android.jckdcs.util.DialogUtils
import com.android.jckdcs.util.callback.OnDialogListener
import com.android.jckdcs.util.print.ConnectionProxyManager
import com.android.jckdcs.util.print.PrintManager
import com.android.jckdcs.util.print.PrintUtils
import com.android.jckdcs.view.activity.ChartActivity
import com.android.jckdcs.view.activity.WebActivity
import com.android.jckdcs.view.activity.bluetooth.BluetoothActivity
import com.android.jckdcs.view.activity.print.PrintHistoryActivity
import com.android.jckdcs.view.activity.product.ProductListActivity
import com.android.jckdcs.view.adapter.HotPrintListAdapter
import com.android.jckdcs.view.adapter.decoration.CustomDecoration
import com.android.jckdcs.view.base.BaseFragment
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding3.view.clicks
import com.obvavo.watermelon.expand.dismissAllowingStateLoss
import com.obvavo.watermelon.request.GetRequest
import com.obvavo.watermelon.util.any2Json
import com.obvavo.watermelon.util.json2Any
import com.obvavo.watermelon.util.showToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainHomeFragment : BaseFragment() {

    private val TAG = "MainHomeFragment"
    /**
     * Holds the throttled click subscriptions made in initEvent; it is cleared rather than
     * disposed in onDestroyView so the same container can take new subscriptions later.
     */
    private val mClickDisposables = CompositeDisposable()
    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration is tied to onCreate and onDestroy rather than to the view, so events can
        // arrive while the fragment is hidden and still update the status badge.
        EventBus.getDefault().register(this)
        Log.e(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        Log.e(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        // Drops the click subscriptions before the view goes away so they do not keep references
        // to the destroyed views.
        mClickDisposables.clear()
        super.onDestroyView()
    }

    override fun onResume() {
        // Each resume refetches the home lists and the default template, so returning from any
        // launched screen refreshes the content.
        super.onResume()
        getIndexList()
        TemplatePresenter.getDefaultTemplate()
        Log.e(TAG, "onResume")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e(TAG, "onHiddenChanged")
        // Only the transition to visible does work: the connection badge is re-synced from the
        // current Bluetooth state, because events may have been missed or superseded while hidden,
        // and then the home lists are reloaded.
        if (!hidden) {
            MyBluetoothManager.isConnected {
                if (it) {
                    requireView().findViewById<CheckedTextView>(R.id.iv_printer_connect_status).apply {
                        isChecked = true
                        text = getString(R.string.connected)
                    }
                } else {
                    requireView().findViewById<CheckedTextView>(R.id.iv_printer_connect_status).apply {
                        isChecked = false
                        text = getString(R.string.unconnected)
                    }
                }
            }
            getIndexList()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_home
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBluetoothEvent(bluetoothEvent: BluetoothEvent) {
        // Any status other than connect, disconnect, state-off or cover-disconnect is ignored.
        when (bluetoothEvent.status) {
            BluetoothEvent.CONNECT -> {
                requireView().findViewById<CheckedTextView>(R.id.iv_printer_connect_status).apply {
                    isChecked = true
                    text = getString(R.string.connected)
                }
                // The device is force-unwrapped, so a CONNECT event is expected to always carry a
                // Bluetooth device.
                val blueToothNameSafe = BluetoothUtil.getNameSafe(bluetoothEvent.bluetoothDevice!!)
                AppUtils.setBlackMarkHeight(blueToothNameSafe)
                // The device type comes from the printer type reported by PrintManager first; only
                // when that lookup yields null or an empty string is it derived from the Bluetooth
                // name.
                var deviceTypeCode: String? = ConnectionProxyManager.getDeviceNameByCode(PrintManager.getPrinterType())
                if (deviceTypeCode.isNullOrEmpty())
                    deviceTypeCode = BluetoothUtil.getDeviceType(blueToothNameSafe)
                // If no local entry matches the type, a bare module holding only the name stands
                // in, so the following steps always have a module to work with.
                var mDevicesModule: DevicesModule? =
                    DevicesLocalUtils.getDeviceByName(deviceTypeCode)
                if (mDevicesModule == null) {
                    mDevicesModule = DevicesModule()
                    mDevicesModule.name = deviceTypeCode
                }
                // Serialising the module and parsing it back as PDeviceInfo copies every field the
                // two types share; the Bluetooth name and address are then written over the copy.
                val deviceJson = any2Json(mDevicesModule)
                val deviceInfo: PDeviceInfo = json2Any(deviceJson, PDeviceInfo::class.java) as PDeviceInfo
                deviceInfo.deviceName = blueToothNameSafe
                deviceInfo.address = bluetoothEvent.bluetoothDevice!!.address
                // Saved offsets are keyed by the Bluetooth name, and greenDAO's unique() returns
                // null when nothing matches, so a printer seen for the first time keeps the
                // offsets that came from the module.
                val module: PrintOffsetModule? = DaoFactory.printOffsetDao().queryBuilder()
                    .where(
                        PrintOffsetModuleDao.Properties.BluetoothNumber.eq(deviceInfo.deviceName)
                    ).unique()
                module?.vOffset?.let { deviceInfo.vOffset = it.toFloat() }
                module?.hOffset?.let { deviceInfo.hOffset = it.toFloat() }
                // The check uses the name from the module, not the Bluetooth name, so a module
                // named "B21..." skips the version queries and keeps whatever version values the
                // JSON copy carried.
                if (!deviceInfo.name.startsWith("B21") && !deviceInfo.name.startsWith(
                        "D11"
                    ) && !deviceInfo.name.startsWith("B32")
                ) {
                    // Non-numeric versions are stored as empty strings
                    var printerHardWareVersion: String = ""
                    // parseInt acts only as a numeric check; for example "12" is kept, while
                    // "V1.2" throws and the catch resets the value to an empty string.
                    try {
                        printerHardWareVersion = PrintManager.getHardWareVersion()
                        Integer.parseInt(printerHardWareVersion)
                    } catch (e: Exception) {
                        printerHardWareVersion = ""
                    }
                    deviceInfo.hardwareVersion = printerHardWareVersion
                    var printerSoftWareVersion: String = ""
                    // Unlike the hardware branch, the software value is assigned only after it
                    // parses, so a failed parse leaves the initial empty string without needing a
                    // reset in the catch.
                    try {
                        val softwareVersion = PrintManager.getSoftwareVersion()
                        Integer.parseInt(softwareVersion)
                        printerSoftWareVersion = softwareVersion
                    } catch (e: Exception) {
                    }
                    deviceInfo.softwareVersion = printerSoftWareVersion
                    LogUtils.e("蓝牙连接成功，printerHardWareVersion: ${deviceInfo.hardwareVersion}, softwareVersion: ${deviceInfo.softwareVersion}")
                }
                // Registering the device is the last step, so it receives the name, address,
                // offsets and versions filled in above.
                ConnectionProxyManager.setConnectDevice(deviceInfo, ConnectionProxyManager.ConnectType.bluetooth)
            }
            BluetoothEvent.DISCONNECT, BluetoothEvent.STATE_OFF, BluetoothEvent.COVER_DISCONNECT -> {
                requireView().findViewById<CheckedTextView>(R.id.iv_printer_connect_status).apply {
                    isChecked = false
                    text = getString(R.string.unconnected)
                }
                // Any print job in progress is interrupted when the link drops, including when
                // Bluetooth is switched off or the cover disconnect status arrives.
                mPrintUtils.interruptPrintByConnect()
            }
        }
    }

    override fun initEvent() {
        // Each tile uses throttleFirst, so only the first tap in any one-second window opens a
        // screen; a quick double tap starts the activity once.
        requireView().findViewById<View>(R.id.cl_statistics)
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity(Intent(mActivity, ChartActivity::class.java))
            }
            .addTo(mClickDisposables)

        requireView().findViewById<View>(R.id.cl_product_list)
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity(Intent(mActivity, ProductListActivity::class.java))
            }
            .addTo(mClickDisposables)

        requireView().findViewById<View>(R.id.more)
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity(Intent(mActivity, PrintHistoryActivity::class.java))
            }
            .addTo(mClickDisposables)

        // The connection badge doubles as the entry to the Bluetooth screen.
        requireView().findViewById<View>(R.id.iv_printer_connect_status)
            .clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                startActivity(Intent(mActivity, BluetoothActivity::class.java))
            }
            .addTo(mClickDisposables)
    }

    lateinit var mHotPrintListAdapter: HotPrintListAdapter
    lateinit var mPrintUtils: PrintUtils

    override fun init(view: View) {
        // The badge starts as unconnected; it changes only through Bluetooth events or the re-sync
        // in onHiddenChanged.
        requireView().findViewById<CheckedTextView>(R.id.iv_printer_connect_status).apply {
            isChecked = false
            text = getString(R.string.unconnected)
        }
        // Creating PrintUtils here is required before onBluetoothEvent or a print click can use
        // the lateinit field.
        mPrintUtils = PrintUtils.create(mActivity)
        hideStatusBar()
        val dividerItemDecoration =
            CustomDecoration(mActivity, DividerItemDecoration.VERTICAL)
        val drawable = mActivity.getDrawable(R.drawable.shape_item_divider_line_default)!!
        dividerItemDecoration.setDrawable(drawable)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager =
                LinearLayoutManager(mActivity)
            addItemDecoration(dividerItemDecoration)
        }
        // The adapter starts empty and receives its data later from setHotPrintList.
        mHotPrintListAdapter = HotPrintListAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = mHotPrintListAdapter
        }
    }

    /**
     * Fetches the home page and renders it on success; on failure it shows a toast and a
     * two-button dialog whose confirm action calls this method again, so retries can repeat
     * without limit.
     */
    fun getIndexList() {
        GetRequest()
            .setUrl(" http://oa.example:9980/client/home/lists")
            .setLoading(mLoadDialog)
            .request(object : JCCallBack<IndexPage>() {
                override fun onNext(bean: IndexPage) {
                    setIndexPageData(bean)
                }

                override fun onError(code: String, msg: String) {
                    showToast(mActivity, msg)
                    val dialog =
                        DialogUtils.createTwoBtnDialog(
                            mActivity, "主页加载失败", "是否重新加载?",
                            "重新加载", "退出应用", object : OnDialogListener {
                                override fun onCancel() {
                                    // Choosing exit clears the stored login data and finishes the
                                    // host activity.
                                    AppUtils.clearLoginData()
                                    mActivity.finish()
                                }

                                override fun onSure() {
                                    getIndexList()
                                }
                            }
                        )
                    // The dialog is dismissed on the next ON_STOP, and the observer removes itself
                    // there, so each failed request adds only one observer that lasts until the
                    // next stop.
                    lifecycle.addObserver(object : LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                        fun onStop() {
                            Log.e("homefragment", "ON_STOP")
                            dialog.dismiss()
                            lifecycle.removeObserver(this)
                        }
                    })

                }
            })
    }

    private fun setIndexPageData(indexPage: IndexPage) {
        // A null banner list hides the banner, and a null or empty hot list shows the empty-state
        // layout.
        setBanner(indexPage.bannerLists)
        setHotPrintList(indexPage.hotPrint)
    }

    /**
     * A non-null list always makes the banner visible, even when it is empty.
     */
    private fun setBanner(bannerData: List<Banner>?) {
        if (bannerData != null) {
            requireView().findViewById<BGABanner>(R.id.banner).visibility = View.VISIBLE
            // Autoplay needs at least two items; with one banner it stays still, and with three it
            // cycles.
            requireView().findViewById<BGABanner>(R.id.banner).setAutoPlayAble(bannerData.size > 1)
            // Data is set only for a non-empty list, so an empty list leaves the banner visible
            // without new items.
            if (bannerData.isNotEmpty()) requireView().findViewById<BGABanner>(R.id.banner)
                .setData(
                    bannerData,
                    null
                )
            requireView().findViewById<BGABanner>(R.id.banner).setAdapter(
                BGABanner.Adapter<ImageView, Banner> { banner, itemView, model, position ->
                    (itemView as ImageView).scaleType = ImageView.ScaleType.FIT_XY
                    // Each image is stretched to fill its view and drawn with 12-pixel rounded
                    // corners.
                    val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(12))
                    Glide.with(mActivity).load((model as Banner).banner_img)
                        .apply(requestOptions)
                        .into(itemView)
                }
            )
            requireView().findViewById<BGABanner>(R.id.banner).setDelegate { banner, itemView, model, position ->
                if (!(model as Banner).url.isNullOrEmpty()) {
                    val intent =
                        Intent(mActivity, WebActivity::class.java)
                    intent.putExtra("url", model.url)
                    intent.putExtra("title", model.title)
                    startActivity(intent)
                }
            }
        } else {
            requireView().findViewById<BGABanner>(R.id.banner).visibility = View.GONE
        }
    }

    private fun setHotPrintList(hotPrintList: ArrayList<Product>?) {
        // Both null and empty lists lead to the empty-state branch, which hides the list and shows
        // the empty layout instead.
        if (hotPrintList != null && hotPrintList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_hot_print_empty).visibility =
                View.GONE
            mHotPrintListAdapter.setNewData(hotPrintList)
            // The listener is set again on every refresh; it reads the product from the adapter's
            // current data at the tapped position, so it always matches the latest list.
            mHotPrintListAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_print -> {
                        // isCanPrint takes three callbacks: the first shows the loading dialog,
                        // the second dismisses it allowing state loss, and the third receives a
                        // template module and starts the print.
                        mPrintUtils.isCanPrint({
                            mLoadDialog.show()
                        }, {
                            mLoadDialog.dismissAllowingStateLoss()
                        }, { templateModule ->
                            val printData =
                                arrayListOf<Product>(mHotPrintListAdapter.data[position])
                            // A print of one product: the list holds the tapped item alone, so
                            // printData.size passes 1 for both size arguments, next to fixed
                            // numbers and zero float values.
                            val printBean = PrintInfoBean(
                                templateModule,
                                printData,
                                1,
                                printData.size,
                                printData.size,
                                0,
                                1,
                                0F,
                                0F
                            )
                            mPrintUtils.startPrint(printBean)
                        })
                    }
                }

            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_hot_print_empty).visibility =
                View.VISIBLE
        }
    }

}
