/*
 * Gives scanner screens a shared start-up order on top of CaptureActivity. onCreate sets the
 * subclass layout and asks for the camera permission. It then hands the svCameraScan surface and
 * the vfvCameraScan finder view to init, and calls initView, initData and initEvent in that order,
 * so every layout must contain both views.
 */
package com.android.jcycgj.ui.base

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.SurfaceView
import androidx.annotation.LayoutRes
import com.android.jckdcs.R
import com.obvavo.watermelon.rx.PermissionUtils
import com.obvavo.watermelon.util.hideActionBar
import com.obvavo.watermelon.util.setStatusBarColor
import com.obvavo.watermelon.util.setSuspendStatusBar
import com.zxing.activity.CaptureActivity
import com.zxing.view.ViewfinderView

abstract class BaseScanActivity : CaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the findViewById calls below, or both views would be null.
        setContentView(getLayoutId())
        grandCameraPermission()
        init(
            this,
            findViewById<SurfaceView>(R.id.svCameraScan),
            findViewById<ViewfinderView>(R.id.vfvCameraScan)
        )

        initView()
        initData()
        initEvent()
    }

    /**
     * Closes the screen when the camera permission is refused.
     */
    private fun grandCameraPermission() {
        PermissionUtils.create(this)
            .request(Manifest.permission.CAMERA) { isGrant->
                            //未授权则关闭页面
                            if(!isGrant) finish()
            }

    }

    fun hideStatusBar() {
        hideActionBar(this)
        setSuspendStatusBar(this)
        setStatusBarColor(this, Color.TRANSPARENT)

    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun initData(){}

    open fun initEvent(){}



}
