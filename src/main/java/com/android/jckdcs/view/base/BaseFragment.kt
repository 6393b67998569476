/*
 * Fragment base that offers a lazily built non-cancelable loading dialog, status bar styling
 * applied to the host activity, and permission requests that report to a callback.
 */
package com.android.jckdcs.view.base

import com.android.jckdcs.R
import com.obvavo.watermelon.base.ui.BaseQuickFragment
import com.obvavo.watermelon.dialog.BaseDialog
import com.obvavo.watermelon.rx.PermissionUtils
import com.obvavo.watermelon.util.hideActionBar
import com.obvavo.watermelon.util.setStatusBarColor
import com.obvavo.watermelon.util.setSuspendStatusBar

abstract class BaseFragment : BaseQuickFragment() {

    interface PermissionCallback {
        fun onGrant()
        fun onDeny()
    }

    val mLoadDialog by lazy {
        BaseDialog.create(mActivity).setLayout(R.layout.dialog_loading).setCancelable(false).create()
    }

    /**
     * 设置状态栏样式
     */
    fun hideStatusBar() {
        hideActionBar(mActivity)
        setSuspendStatusBar(mActivity)
        setStatusBarColor(mActivity, 0)
    }

    fun requestPermission(vararg permissions: String, callback: PermissionCallback) {
        // When the fragment has no activity, nothing is requested and neither callback method
        // runs.
        activity?.let {
            PermissionUtils.create(it).apply {
                // requestAll reports one combined result, and its granted flag chooses whether
                // onGrant or onDeny runs.
                requestAll(*permissions) { module ->
                    if (module.granted) {
                        callback.onGrant()
                    } else {
                        callback.onDeny()
                    }
                }
            }
        }
    }
}
