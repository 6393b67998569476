/*
 * Checks the home screen after sign-in. It checks the banner and the hot-products list, the
 * default template stored from the server, and the printer status label. It also checks that each
 * of four entries opens its own screen. A second test restarts the server after signing in, so
 * that the home load fails. It then retries through the failure dialog, which must fail again and
 * show a new dialog, and quits. Quitting must finish the screen and clear the stored token.
 */
package com.android.jckdcs.view.activity.main

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.signIn
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.ChartActivity
import com.android.jckdcs.view.activity.bluetooth.BluetoothActivity
import com.android.jckdcs.view.activity.print.PrintHistoryActivity
import com.android.jckdcs.view.activity.product.ProductListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MainActivityTest {

    @Test
    fun homeShowsBannerHotPrintsDefaultTemplateAndOpensTheOtherScreens() {
        signIn()
        // signIn has already stored a session, so the main screen is built without an intent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val hot = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The hot list and the default template load asynchronously, so the test waits for both
        // before it asserts.
        waitUntil { (hot.adapter?.itemCount ?: 0) > 0 && AppUtils.getDefaultTemplate() != null }

        assertEquals(2, main.findViewById<BGABanner>(R.id.banner).itemCount)
        assertEquals(4, hot.adapter!!.itemCount)
        // The first hot row shows the product name and its print count as given by the test
        // server's data.
        hot.findViewHolderForAdapterPosition(0)!!.itemView.let {
            assertEquals("纯牛奶250ml", it.findViewById<TextView>(R.id.tv_name).text)
            assertEquals("15张", it.findViewById<TextView>(R.id.tv_count).text)
        }
        assertEquals(1, AppUtils.getDefaultTemplate()!!.id)
        assertEquals("未连接", main.findViewById<TextView>(R.id.iv_printer_connect_status).text)

        val entries = mapOf(R.id.cl_product_list to ProductListActivity::class.java, R.id.cl_statistics to ChartActivity::class.java,
            R.id.more to PrintHistoryActivity::class.java, R.id.iv_printer_connect_status to BluetoothActivity::class.java)
        // Each click must start exactly the mapped screen; nextStartedActivity consumes the
        // intent, so the next entry's wait sees only its own start.
        for ((id, screen) in entries) {
            main.findViewById<View>(id).performClick()
            waitUntil { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aFailedHomeLoadOffersRetryOrQuit() {
        signIn()
        TestServer.restart() // the server forgets the session: the home load fails
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Returns the latest dialog only while it is showing and has the home-load-failure title;
        // otherwise it returns null.
        fun failureDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.tvTitle)?.text == "主页加载失败" }
        waitUntil { failureDialog() != null }
        val dialog = failureDialog()!!

        dialog.findViewById<TextView>(R.id.tvSure).performClick() // retry: fails again, a new dialog
        // A different dialog instance proves that the retry ran the load again, rather than
        // leaving the first dialog on screen.
        waitUntil { failureDialog().let { it != null && it !== dialog } }
        // At this point getLatestDialog returns the second failure dialog, whose cancel button
        // quits.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCancel).performClick() // quit

        assertTrue(main.isFinishing)
        // Quitting from the failure dialog also clears the stored token to an empty string.
        assertEquals("", AppUtils.getLoginData().token)
    }
}
