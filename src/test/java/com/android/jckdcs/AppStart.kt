/*
 * Runs the app from its launcher under Robolectric and saves what its first screen shows. start()
 * starts the test server, asks the package manager for the launch intent, builds that activity
 * through resume, and drains the main looper so that posted work has drawn. save() then paints the
 * window and any showing dialogs onto one bitmap and writes it as a PNG, and the server is stopped
 * last.
 */
package com.android.jckdcs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.android.jckdcs.testing.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.android.jckdcs.testing.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start (not a test; the README's start command runs it): starts the replacement server, lets
 * Robolectric create the manifest's Application, starts the manifest's launcher activity as Android does and
 * saves what the screen shows to target/screen.png.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        TestServer.restart()
        val app = RuntimeEnvironment.getApplication()
        // The !! throws if the manifest declares no launcher activity for this package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
        // Runs tasks that the activity posted while starting, so the saved picture includes what
        // they change.
        ShadowLooper.idleMainLooper()
        save(activity, File("target/screen.png"))
        println("launcher ${launcher.name} started; screen saved to target/screen.png")
        TestServer.stop()
    }

    private fun save(activity: Activity, file: File) {
        val decor = activity.window.decorView
        // Bitmap.createBitmap rejects a zero size, so a window that has not been laid out still
        // yields a 1×1 bitmap.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A new ARGB_8888 bitmap is transparent, and the white fill gives the PNG a background
        // like a real screen.
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val view = dialog.window!!.decorView
            // Dims everything drawn so far, at alpha 0x66, before each dialog, as Android shades
            // the screen behind a dialog.
            canvas.drawColor(0x66000000)
            canvas.save()
            // Centres the dialog: a 1080-wide bitmap and an 800-wide dialog give an x offset of
            // 140.
            canvas.translate((bitmap.width - view.width) / 2f, (bitmap.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
