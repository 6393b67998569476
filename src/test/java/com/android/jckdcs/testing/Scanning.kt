package com.android.jckdcs.testing

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.android.jckdcs.R
import com.android.jckdcs.bluetooth.BluetoothService
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.main.LoginActivity
import com.android.jckdcs.view.activity.main.MainActivity
import com.android.jckdcs.view.activity.main.SplashActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO

/** Steps for the scan screen's tests: the program's start up to the main screen, barcode pictures, the server's wait list. */
object Scanning {

    /**
     * Starts the server, runs the program from its launcher (consent given) through the app's login screen and
     * returns the main screen it opens. The camera permission is granted; Android hands MainActivity the bound
     * BluetoothService's binder, which Robolectric does only when told. [printer]: the B3S paired earlier.
     */
    fun mainScreen(printer: Boolean = false): MainActivity {
        TestServer.restart()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        if (printer) B3SDevice.pairedEarlier() else {
            val binder = Robolectric.setupService(BluetoothService::class.java).onBind(null)
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothService::class.java), binder)
        }
        AppUtils.setUserLisenceAndPrivacyPolicyConfirmed()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { splash.isFinishing }
        val login = next(splash) as LoginActivity
        login.findViewById<EditText>(R.id.etUsername).setText("demo")
        login.findViewById<EditText>(R.id.etPassword).setText("Demo123")
        login.findViewById<CheckBox>(R.id.login_check_privacy).isChecked = true
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil { login.isFinishing }
        return next(login) as MainActivity
    }

    /** Builds the activity that [from] started last (for a result too), with its intent, as Android would. */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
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
    fun waitList(): List<Long> {
        val list = post("client/waitprint/lists", "limit=1000").getJSONObject("data").getJSONArray("list")
        return (0 until list.length()).map { list.getJSONObject(it).getLong("store_goods_id") }
    }

    private fun post(path: String, form: String): JSONObject {
        val http = URL("http://127.0.0.1:9980/$path").openConnection() as HttpURLConnection
        http.doOutput = true
        http.setRequestProperty("Authorization", AppUtils.getLoginData().token)
        http.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject(http.inputStream.bufferedReader().readText())
    }
}
