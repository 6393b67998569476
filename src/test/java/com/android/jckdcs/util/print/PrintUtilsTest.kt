/*
 * Checks printing against the test server and the simulated printer from B3SDevice. Before each
 * test the server is restarted with fresh seed data. Each test sets up Bluetooth, logs in, drives
 * the screens and then reads the pages the printer received, the dialogs and toasts, or the
 * server's counts. After each test the printer link is closed, because it would otherwise carry
 * into the next test in the same JVM. The last two tests need neither the server nor the printer.
 */
package com.android.jckdcs.util.print

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.model.Product
import com.android.jckdcs.model.print.PrintImageProcessingInfo
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.B3SDevice
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.login
import com.android.jckdcs.testing.printedCount
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.bluetooth.BluetoothActivity
import com.android.jckdcs.view.activity.main.MainActivity
import com.android.jckdcs.view.activity.product.ProductDetailActivity
import com.android.jckdcs.view.adapter.HotPrintListAdapter
import com.obvavo.watermelon.util.any2Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
@Config(shadows = [B3SDevice.Adapter::class, B3SDevice.Device::class])
class PrintUtilsTest {

    @Before
    fun start() = TestServer.restart()

    @After
    fun end() = B3SDevice.close()

    /** The main screen after login (it loads the default template); [connected]: the B3S paired earlier, reconnected at start. */
    private fun main(connected: Boolean = true): MainActivity {
        // pairedEarlier leaves the printer bonded and saved as the last one used, so the app
        // reconnects by itself; install only puts it in range, unpaired.
        if (connected) B3SDevice.pairedEarlier() else B3SDevice.install()
        // Main is built with the exact intent the login screen started it with, so it receives the
        // same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, login()).setup().get()
        // Loading the template and reconnecting are asynchronous, so printing is only possible
        // once both are done.
        waitUntil { AppUtils.getDefaultTemplate() != null && (!connected || PrintManager.isPrinterConnected()) }
        return main
    }

    /** Taps print on the first row of the home hot list; returns its product. */
    private fun MainActivity.printFirstHot(): Product {
        val hot = findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are bound only after the list data arrives from the server.
        waitUntil { hot.findViewHolderForAdapterPosition(0) != null }
        hot.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_print).performClick()
        // Reads position 0 from the adapter data, which is the row whose print button was tapped.
        return (hot.adapter as HotPrintListAdapter).data[0]
    }

    private fun detail(id: Int) = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()

    /**
     * If no dialog with tvTip exists, the result is the string "null", so waits on it keep looping
     * instead of throwing.
     */
    private fun latestDialogTip() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTip)?.text.toString()

    @Test
    fun printsAProductFromTheHomeListAndTheServerCountsIt() {
        val product = main().printFirstHot()
        val counted = printedCount(product.store_goods_id)

        // Expects exactly one more counted label than before the print.
        waitUntil { printedCount(product.store_goods_id) == counted + 1 }
        // single() fails if the printer received no page or more than one.
        val page = B3SDevice.printer.pages().single()
        assertEquals(400 to 240, page.width() to page.height())
        // Over 1000 black dots shows that the label was actually drawn onto the page, not sent
        // blank.
        assertTrue(page.blackDots() > 1000)
    }

    @Test
    fun previewShowsTheLabelImage() {
        // The preview needs the template but no printer, so the printer is left unpaired.
        main(connected = false)
        val screen = detail(1001)
        waitUntil { screen.findViewById<TextView>(R.id.tv_goods_name).text.isNotEmpty() }
        screen.findViewById<View>(R.id.tvPreview).performClick()

        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.iv_preview) != null }
        val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.iv_preview).drawable as BitmapDrawable
        assertTrue(image.bitmap.width > 0 && image.bitmap.height > 0)
    }

    @Test
    fun refusesToPrintWithoutTemplateOrPrinter() {
        B3SDevice.install()
        // Logging in without building MainActivity means the default template has not been loaded
        // yet.
        val intent = login()
        val screen = detail(1001)
        waitUntil { screen.findViewById<TextView>(R.id.tv_goods_name).text.isNotEmpty() }
        screen.findViewById<View>(R.id.tvPrint).performClick()
        // The first tap happens before any template exists.
        waitUntil { latestDialogTip() == screen.getString(R.string.alter_no_template) }

        // Building MainActivity with the login intent loads the default template.
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        waitUntil { AppUtils.getDefaultTemplate() != null }
        screen.findViewById<View>(R.id.tvPrint).performClick()
        // The second tap has a template but no connected printer, so the dialog shows this fixed
        // text.
        waitUntil { latestDialogTip() == "打印机未连接" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvSure).performClick()
        // Confirming the dialog sends the user to the Bluetooth screen.
        assertEquals(BluetoothActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(B3SDevice.printer.pages().isEmpty())
    }

    @Test
    fun showsThePrintersErrorReply() {
        val main = main()
        // The printer answers the next page with error code 1, so the toast must show the app's
        // message for that code and no page is kept.
        B3SDevice.printer.failNextPageWith(1)
        main.printFirstHot()

        waitUntil { ShadowToast.getTextOfLatestToast() == PrintManager.getPrintErrorMessage(1) }
        assertTrue(B3SDevice.printer.pages().isEmpty())
    }

    @Test
    fun imageProcessingSettingsSurviveAParcel() {
        val info = PrintImageProcessingInfo().apply {
            printerImageProcessingInfo.width = 50f
            printerImageProcessingInfo.margin = arrayListOf(1f, 2f, 3f, 4f)
            printerImageProcessingInfo.printQuantity = 3
        }
        // Rewinding to position 0 makes createFromParcel read from the start of what writeToParcel
        // wrote.
        val parcel = Parcel.obtain().apply { info.writeToParcel(this, 0); setDataPosition(0) }
        // Comparing the JSON forms checks every serialised field at once, including the margin
        // list and the quantity.
        assertEquals(any2Json(info), any2Json(PrintImageProcessingInfo.CREATOR.createFromParcel(parcel)))
    }

    @Test
    fun labelPricesRoundHalfUpFromTheWrittenDecimal() {
        assertEquals("1.2", AppUtils.priceDisplaySetting(1, "1.15"))
        // As a double, 1.005 lies just below 1.005, so 1.01 is the answer only when rounding
        // starts from the decimal text.
        assertEquals("1.01", AppUtils.priceDisplaySetting(2, "1.005"))
    }
}
