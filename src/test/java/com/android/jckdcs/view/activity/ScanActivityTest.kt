package com.android.jckdcs.view.activity

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.Scanning
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.view.activity.product.ProductListActivity
import com.android.jckdcs.view.fragment.MainHomeFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanActivityTest {

    @After
    fun noPicture() = Scanning.show(null)

    /** Home, product list, its scan button: the scan screen that adds to the wait list. */
    private fun openScanToWaitList(): ScanActivity {
        val main = Scanning.mainScreen()
        val home = main.supportFragmentManager.findFragmentByTag(MainHomeFragment::class.java.name)!!
        home.requireView().findViewById<View>(R.id.cl_product_list).performClick()
        val products = Scanning.next(main) as ProductListActivity
        products.findViewById<View>(R.id.tv_scan).performClick()
        ShadowLooper.idleMainLooper()
        return Scanning.next(products) as ScanActivity
    }

    @Test
    fun scannedCodeIsAddedToTheWaitList() {
        Scanning.show("6901235000077") // 矿泉水550ml, store_goods_id 1001
        val scan = openScanToWaitList()

        waitUntil { 1001L in Scanning.waitList() && ShadowToast.getTextOfLatestToast() == "已加入待打印列表" }
        Scanning.show(null)
        waitUntil { !scan.isOperating }
        assertFalse(scan.isFinishing)
    }

    @Test
    fun unknownCodeShowsTheServersMessageAndScanningGoesOn() {
        Scanning.show("6901234567892") // a valid EAN-13 that no product has
        val scan = openScanToWaitList()

        waitUntil { ShadowToast.getTextOfLatestToast() == "未找到该商品" }
        Scanning.show("6901236000144") // 纯牛奶250ml, store_goods_id 1002
        waitUntil { 1002L in Scanning.waitList() }
        Scanning.show(null)
        assertFalse(scan.isFinishing)
    }
}
