/*
 * Shows a list of five permission groups, each with a reason text and a status label, and rebuilds
 * that list every time the screen returns to the foreground. init sets up the RecyclerView with an
 * empty adapter. onResume calls initPermissionStatus, which checks slices of the permission array
 * in an IO block and then passes the finished list to the adapter on the main thread. Tapping any
 * row except the last opens the system permission page through PermissionPageUtils, and any change
 * made there shows up the next time onResume runs.
 */
package com.android.jckdcs.view.activity.setting

import android.Manifest
import androidx.core.content.PermissionChecker
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.model.SettingItemBean
import com.android.jckdcs.util.PermissionPageUtils
import com.android.jckdcs.view.adapter.PrivacyPermissionSettingAdapter
import com.android.jckdcs.view.base.BaseActivity
import com.obvavo.watermelon.util.Log
import com.obvavo.watermelon.view.TitleBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyPermissionSettingActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy_permission
    }

    /**
     * Declared lateinit, so reading it before init assigns it throws an exception.
     */
    lateinit var mAdapter: PrivacyPermissionSettingAdapter

    /**
     * Order matters: initPermissionStatus reads fixed index ranges from this array (0 to 2
     * location, 2 to 3 camera, 3 to 5 storage, 5 to 6 the device-info item, 6 to 8 Bluetooth).
     * Inserting or reordering entries shifts every group.
     */
    private val mAppOpsManagerPermissionName = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_ADMIN
    )


    override fun init() {
        super.init()
        findViewById<TitleBar>(R.id.tbTitle).setText(getString(R.string.privacy_permission_settings))


        // Starts empty; rows appear only when initPermissionStatus calls setNewData from onResume.
        mAdapter = PrivacyPermissionSettingAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(mActivity)

        val divider =
            DividerItemDecoration(
                mActivity,
                DividerItemDecoration.VERTICAL
            )
        // getDrawable may return null, and in that case the decoration keeps its default drawable.
        mActivity.getDrawable(R.drawable.shape_setting_item_divider)?.let {
            divider.setDrawable(
                it
            )
        }
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(divider)


        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            mAdapter


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so coming back from the system permission page
        // rebuilds the rows with the current grant states.
        initPermissionStatus()
    }

    override fun initEvent() {
        super.initEvent()
        // The last row is the Bluetooth item, the one built with isShowEndTag = false, because it is
        // added to the list last.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            // The last item does not open the system permission page
            if (position != mAdapter.data.size - 1) {
                val permissionPageUtils =
                    PermissionPageUtils(mActivity)
                permissionPageUtils.jumpPermissionPage()
            }
        }
    }


    fun initPermissionStatus() {
        // Launches on the main thread so that setNewData at the end touches the adapter on the UI
        // thread, while the string lookups and permission checks run inside the IO block.
        GlobalScope.launch(Dispatchers.Main) {
            var settingList = ArrayList<SettingItemBean>()
            withContext(Dispatchers.IO) {
                val location = SettingItemBean(
                    getString(R.string.permission_allow_location),
                    getString(R.string.permission_allow_location_reason)
                )
                val camera = SettingItemBean(
                    getString(R.string.permission_allow_camera),
                    getString(R.string.permission_allow_camera_reason)
                )
                val storage = SettingItemBean(
                    getString(R.string.permission_allow_store_and_access),
                    getString(R.string.permission_allow_store_and_access_reason)
                )
                val jpush = SettingItemBean(
                    getString(R.string.permission_allow_read_device_info),
                    getString(R.string.permission_allow_read_device_info_reason)
                )
                val bluetooth =
                    SettingItemBean(
                        getString(R.string.permission_allow_bluetooth_and_access),
                        getString(R.string.permission_allow_bluetooth_and_access_reason),
                        isShowEndTag = false
                    )


                // copyOfRange excludes its end index, so (0, 2) checks the coarse and fine
                // location permissions, and the row shows the opened label only if both are
                // granted.
                location.end = checkPermissions(
                    mAppOpsManagerPermissionName.copyOfRange(
                        0,
                        2
                    )
                )

                camera.end = checkPermissions(
                    mAppOpsManagerPermissionName.copyOfRange(
                        2,
                        3
                    )
                )

                storage.end = checkPermissions(
                    mAppOpsManagerPermissionName.copyOfRange(
                        3,
                        5
                    )
                )
                jpush.end = checkPermissions(
                    mAppOpsManagerPermissionName.copyOfRange(
                        5,
                        6
                    )
                )
                bluetooth.end = checkPermissions(
                    mAppOpsManagerPermissionName.copyOfRange(
                        6,
                        8
                    )
                )
                // The order of these add calls fixes the row order, and the Bluetooth item must
                // stay last because the click listener skips only the last position.
                settingList.add(location)
                settingList.add(camera)
                settingList.add(storage)
                settingList.add(jpush)
                settingList.add(bluetooth)

            }
            // Receives a freshly built list on each resume, with labels that reflect the grant
            // states read just now.
            mAdapter.setNewData(settingList)
        }
    }

    /**
     * Returns the opened label only when every permission in the slice is granted. The first
     * result other than PERMISSION_GRANTED, whether PERMISSION_DENIED or PERMISSION_DENIED_APP_OP,
     * stops the loop and yields the to-setting label. An empty array leaves result as granted and
     * reports opened.
     */
    private fun checkPermissions(permissions: Array<String>):String {
        var result = PermissionChecker.PERMISSION_GRANTED

        for (permission in permissions) {
            val per = PermissionChecker.checkSelfPermission(
                mActivity,
                permission
            )
            Log.d("Privacy", "$permission permission result =$per")
            if (per != PermissionChecker.PERMISSION_GRANTED) {
                result = per
                break
            }
        }
        return if(result == PermissionChecker.PERMISSION_GRANTED){
            getString(R.string.opened)
        }else{
            getString(R.string.to_setting)
        }
    }


}
