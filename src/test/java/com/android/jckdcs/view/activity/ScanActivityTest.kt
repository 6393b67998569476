/*
 * Checks the scan screen. Scanning.show sets the picture the camera sees next. Opened from the
 * main screen's scan button, each recognised code is printed on the paired printer. Opened from
 * the product list, the code is added to the server's wait list instead. After every test the
 * picture is cleared, so a later scan sees nothing, and the printer link is closed.
 */
package com.android.jckdcs.view.activity

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.B3SDevice
import com.android.jckdcs.testing.Scanning
import com.android.jckdcs.testing.started
import com.android.jckdcs.testing.printedCount
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.util.print.PrintManager
import com.android.jckdcs.view.activity.product.ProductListActivity
import com.android.jckdcs.view.fragment.MainHomeFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ScanActivityTest {

    @After
    fun end() {
        Scanning.show(null)
        B3SDevice.close()
    }

    @Test
    @Config(shadows = [B3SDevice.Adapter::class, B3SDevice.Device::class])
    fun scannedCodeIsPrinted() {
        val main = Scanning.mainScreen(printer = true)
        // Scanning before the template and printer are ready would make the print refuse.
        waitUntil { AppUtils.getDefaultTemplate() != null && PrintManager.isPrinterConnected() }
        // The baseline count is read before any page is printed, so every page printed by this
        // scan is measured against it.
        val counted = printedCount(1001)
        Scanning.show("6901235000077") // 矿泉水550ml, store_goods_id 1001
        main.findViewById<View>(R.id.ivScan).performClick()
        // peek leaves the intent in place, and started() then takes it.
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val scan = started(main) as ScanActivity

        // Scanning restarts after each print and sees the code again while it is shown: each page counts.
        waitUntil(60_000) { B3SDevice.printer.pages().isNotEmpty() }
        // Removing the picture stops further prints, so the page count settles.
        Scanning.show(null)
        // Once no print is in progress, the server must have counted exactly one label per page
        // received: e.g. a baseline of 3 and 2 pages expects 5.
        waitUntil { !scan.isOperating && printedCount(1001) == counted + B3SDevice.printer.pages().size }
        // The scan screen stays open after printing so that scanning can go on.
        assertFalse(scan.isFinishing)
    }

    /** Home, product list, its scan button: the scan screen that adds to the wait list. */
    private fun openScanToWaitList(): ScanActivity {
        val main = Scanning.mainScreen()
        // The home fragment is found by its class name used as the tag.
        val home = main.supportFragmentManager.findFragmentByTag(MainHomeFragment::class.java.name)!!
        home.requireView().findViewById<View>(R.id.cl_product_list).performClick()
        val products = started(main) as ProductListActivity
        products.findViewById<View>(R.id.tv_scan).performClick()
        // Runs the click's posted work so that the scan activity's start is recorded before it is
        // read.
        ShadowLooper.idleMainLooper()
        return started(products) as ScanActivity
    }

    @Test
    fun scannedCodeIsAddedToTheWaitList() {
        // The picture is set before the screen opens, so the first frame already holds the code.
        Scanning.show("6901235000077") // 矿泉水550ml, store_goods_id 1001
        val scan = openScanToWaitList()

        // Waits for both the server's wait list and the confirming toast.
        waitUntil { 1001L in Scanning.waitList() && ShadowToast.getTextOfLatestToast() == "已加入待打印列表" }
        Scanning.show(null)
        waitUntil { !scan.isOperating }
        assertFalse(scan.isFinishing)
    }

    @Test
    fun unknownCodeShowsTheServersMessageAndScanningGoesOn() {
        Scanning.show("6901234567892") // a valid EAN-13 that no product has
        val scan = openScanToWaitList()

        // The toast carries the server's reply for a code that matches no product.
        waitUntil { ShadowToast.getTextOfLatestToast() == "未找到该商品" }
        // A different code must still be read after the failure, which shows that scanning went
        // on.
        Scanning.show("6901236000144") // 纯牛奶250ml, store_goods_id 1002
        waitUntil { 1002L in Scanning.waitList() }
        Scanning.show(null)
        assertFalse(scan.isFinishing)
    }
}
