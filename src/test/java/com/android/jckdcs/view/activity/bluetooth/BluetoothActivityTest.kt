/*
 * Checks the printer screen against a simulated B3S printer that shadows the Bluetooth adapter and
 * device. The tests cover discovery, pairing, connecting, disconnecting, filtering by name and
 * type, and reconnecting at start. Each test restarts the test server before it runs and closes
 * the simulated device after it, so one test's connection does not carry into the next. The
 * screens helper builds the logged-in main screen, clicks its printer status and then builds the
 * printer screen from the intent that click started. The tests can then act on the printer screen
 * while reading the connection label on the main screen.
 */
package com.android.jckdcs.view.activity.bluetooth

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.B3SDevice
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.login
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.print.PrintManager
import com.android.jckdcs.view.activity.main.MainActivity
import com.obvavo.watermelon.util.getStringByPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [B3SDevice.Adapter::class, B3SDevice.Device::class])
class BluetoothActivityTest {

    @Before
    fun start() = TestServer.restart()

    @After
    fun end() = B3SDevice.close()

    /**
     * Reads the main screen's printer status text, which the tests compare with the 已连接 and 未连接
     * labels.
     */
    private fun MainActivity.status() = findViewById<TextView>(R.id.iv_printer_connect_status).text.toString()

    /** The main screen after login, and the printer screen opened from its printer status. */
    private fun screens(): Pair<MainActivity, BluetoothActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java, login()).setup().get()
        main.findViewById<TextView>(R.id.iv_printer_connect_status).performClick()
        // nextStartedActivity consumes the intent recorded by the click, so the printer screen is
        // built with whatever extras the main screen put in it.
        return main to Robolectric.buildActivity(BluetoothActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun discoversPairsConnectsAndDisconnectsTheB3S() {
        // The installed device object is kept so that its bond state can be checked after the
        // click pairs it.
        val printer = B3SDevice.install()
        val (main, screen) = screens()
        val found = screen.findViewById<RecyclerView>(R.id.lv_bluetooth)
        // Discovery fills the list asynchronously, so the first row's view holder is null until
        // the adapter has bound it, and clicking before that would throw.
        waitUntil { found.findViewHolderForAdapterPosition(0) != null }
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val hint = screen.findViewById<TextView>(R.id.tv_bluetoothhint)
        // The hint and the main screen's status update separately, so the test waits for both
        // before it asserts anything about the connection.
        waitUntil { hint.text.contains(B3SDevice.NAME) && main.status() == "已连接" }
        assertEquals(BluetoothDevice.BOND_BONDED, printer.bondState)
        assertEquals(listOf(printer), screen.mPairedAdapter.data)
        assertTrue(PrintManager.isPrinterConnected() && B3SDevice.printer.connects() > 0)
        // A successful connection also stores the printer's address under LAST_DEVICE_ADDRESS in
        // the preferences.
        assertEquals(B3SDevice.ADDRESS, getStringByPreferences(BluetoothService.LAST_DEVICE_ADDRESS))

        // Disconnecting must reset both the hint text and the main screen's status, and
        // PrintManager must then report no printer.
        screen.findViewById<TextView>(R.id.tv_disconnect).performClick()
        waitUntil { main.status() == "未连接" }
        assertEquals(screen.getString(R.string.no_device_connected), hint.text.toString())
        assertTrue(!PrintManager.isPrinterConnected())
    }

    @Test
    fun listsOnlyB3SPrinters() {
        B3SDevice.install()
        // Of these four extra devices only the dual-type B3S_0002 is expected in the list; the
        // LE-only device, the headphone-class device and the D11 name are all filtered out.
        B3SDevice.add("B3S-0003", "DC:0D:30:00:00:03", type = BluetoothDevice.DEVICE_TYPE_LE)
        B3SDevice.add("B3S-0004", "DC:0D:30:00:00:04", deviceClass = BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
        B3SDevice.add("D11-0005", "DC:0D:30:00:00:05")
        B3SDevice.add("B3S_0002", "DC:0D:30:00:00:02", type = BluetoothDevice.DEVICE_TYPE_DUAL)
        val screen = screens().second

        // Waiting for at least two rows and then asserting the exact list also catches any extra
        // device that should have been filtered.
        waitUntil { screen.mAdapter.data.size >= 2 }
        assertEquals(listOf(B3SDevice.NAME, "B3S_0002"), screen.mAdapter.data.map { it.name })
        // The binder is a private field, so reflection is used to check that the service's device
        // list and the adapter hold the same devices.
        val binder = BluetoothActivity::class.java.getDeclaredField("bluetoothBinder").apply { isAccessible = true }.get(screen)
        assertEquals(screen.mAdapter.data, (binder as BluetoothService.BluetoothBinder).bluetoothDeviceList)
    }

    @Test
    fun reconnectsToTheLastPrinterAtStart() {
        B3SDevice.pairedEarlier()
        // Only the main screen is built here, so any connection that appears must come from the
        // startup path.
        val main = Robolectric.buildActivity(MainActivity::class.java, login()).setup().get()

        waitUntil { main.status() == "已连接" }
        assertTrue(PrintManager.isPrinterConnected())
        assertEquals(B3SDevice.NAME, PrintManager.getPrinterName())
    }
}
