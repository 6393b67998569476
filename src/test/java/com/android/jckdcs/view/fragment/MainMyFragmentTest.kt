/*
 * Checks the My page in the main screen after a full login through the app. It shows the user
 * name, the version label and the unconnected printer status. Confirming the exit dialog must
 * clear the login and its token, start the splash screen and finish the main screen.
 */
package com.android.jckdcs.view.fragment

import android.view.View
import android.widget.TextView
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.loginThroughApp
import com.android.jckdcs.testing.myPage
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.main.MainActivity
import com.android.jckdcs.view.activity.main.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class MainMyFragmentTest {

    @Test
    fun myPageShowsUserVersionPrinterAndLogsOut() {
        TestServer.restart()
        // loginThroughApp with its defaults logs in the demo user and returns the screen that
        // opens, which is expected to be MainActivity.
        val main = loginThroughApp() as MainActivity
        val my = main.myPage()
        fun text(id: Int) = my.findViewById<TextView>(id).text.toString()
        assertEquals("演示店员", text(R.id.tv_user_name))
        assertEquals("V1.1.4", text(R.id.tv_version_name))
        assertEquals(main.getString(R.string.unconnected), text(R.id.tv_connnect_status))

        // The exit button shows a confirmation dialog with the exit_alert text, and only its
        // confirm button logs out.
        my.findViewById<View>(R.id.tv_exit).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.exit_alert), dialog.findViewById<TextView>(R.id.tvTip).text.toString())
        dialog.findViewById<View>(R.id.tvSure).performClick()

        assertFalse(AppUtils.getLoginData().isLogin)
        assertEquals("", AppUtils.getLoginData().token)
        assertEquals(SplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
