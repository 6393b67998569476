/*
 * Requests runtime permissions for a FragmentActivity: each permission is first checked with
 * ContextCompat, only the denied ones go to the headless RxFragment, and its answer comes back as
 * one combined granted flag.
 */
package com.obvavo.watermelon.rx

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/**
 * 动态权限请求:已全部授权时直接回调,否则通过RxFragment向系统请求
 */
class PermissionUtils private constructor(private val mActivity: FragmentActivity, private val mCode: Int) {

    /**
     * requestAll的合并结果:name为请求的全部权限,granted表示是否全部授权
     */
    class Permission(val name: String, val granted: Boolean)

    companion object {
        /**
         * 35 is the default request code RxFragment uses to find the listener; two pending
         * requests with the same code replace each other's listener.
         */
        fun create(activity: FragmentActivity, code: Int = 35) = PermissionUtils(activity, code)

        fun isGranted(context: Context, permission: String) =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun request(vararg permissions: String, callback: (Boolean) -> Unit) {
        requestAll(*permissions) { callback(it.granted) }
    }

    @JvmName("requestArray")
    fun request(permissions: Array<String>, callback: (Boolean) -> Unit) {
        request(*permissions, callback = callback)
    }

    fun requestAll(vararg permissions: String, callback: (Permission) -> Unit) {
        // name joins all requested permissions with ", " and is reported even when only some of
        // them had to be asked for.
        val name = permissions.joinToString()
        val denied = permissions.filterNot { isGranted(mActivity, it) }
        // With nothing denied, also when no permission was passed, the callback runs at once and
        // no system dialog appears.
        if (denied.isEmpty()) {
            callback(Permission(name, true))
            return
        }
        RxFragment.getFragment(mActivity).requestPermission(mCode, denied.toTypedArray()) {
            callback(Permission(name, it))
        }
    }
}
