package com.android.jckdcs.testing

import android.Manifest
import com.android.jckdcs.view.activity.main.MainActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Steps for the scan screen's tests: the program's start up to the main screen, barcode pictures, the server's wait list. */
object Scanning {

    /**
     * Starts the server, runs the program from its launcher (consent given) through the app's login screen and
     * returns the main screen it opens, with the camera permission granted. [printer]: the B3S paired earlier.
     */
    fun mainScreen(printer: Boolean = false): MainActivity {
        TestServer.restart()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val login = openLogin()
        if (printer) B3SDevice.pairedEarlier()
        login.submit("demo", "Demo123")
        waitUntil { login.isFinishing }
        return started(login) as MainActivity
    }

    /** What the camera sees next: an EAN-13 picture of [code], or nothing for null. */
    fun show(code: String?) {
        if (code == null) return run { System.clearProperty("scan.image") }
        val bits = MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, 400, 160)
        val image = BufferedImage(bits.width, bits.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until bits.width) for (y in 0 until bits.height) image.setRGB(x, y, if (bits[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("ean-$code-", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)
        System.setProperty("scan.image", file.path)
    }

    /** The store_goods_id of each product on the server's wait list of the logged-in user. */
    fun waitList(): List<Long> = serverList("client/waitprint/lists?limit=1000").map { it.getLong("store_goods_id") }
}
