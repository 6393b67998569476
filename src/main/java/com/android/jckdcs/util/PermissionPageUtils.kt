package com.android.jckdcs.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 跳转到系统中本应用的权限设置页面
 */
class PermissionPageUtils(private val activity: Activity) {

    /**
     * Opens the system's details page of this app, where its permissions are switched on and off.
     */
    fun jumpPermissionPage() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
