/*
 * Checks the change-password screen. One test opens it from settings and changes the demo
 * password. It then clears the stored login and logs in through the app with the new password,
 * which shows that the server kept the change. The other test builds the screen on its own and
 * submits invalid combinations. Each combination must put the expected error on the expected field
 * and leave the screen open.
 */
package com.android.jckdcs.view.activity.main

import android.view.View
import android.widget.EditText
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.loginThroughApp
import com.android.jckdcs.testing.openSettings
import com.android.jckdcs.testing.started
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SetPasswordActivityTest {

    /**
     * Fills the old, new and confirm fields and clears each field's error before submitting, so an
     * error left from an earlier case cannot satisfy the next assertion.
     */
    private fun SetPasswordActivity.submit(old: String, new: String, confirm: String) {
        listOf(R.id.et_old_pass to old, R.id.et_new_pass to new, R.id.et_confirm_pass to confirm).forEach { (id, text) ->
            findViewById<EditText>(id).apply { setText(text); error = null }
        }
        findViewById<View>(R.id.tv_submit).performClick()
    }

    @Test
    fun changedPasswordThenLogsIn() {
        TestServer.restart()
        val settings = openSettings()
        settings.findViewById<View>(R.id.cl_modify_password).performClick()
        // The settings click starts the change-password screen, and the started helper returns
        // that new activity.
        val page = started(settings) as SetPasswordActivity

        page.submit("Demo123", "Newpass1", "Newpass1")
        waitUntil { page.isFinishing }
        assertEquals(page.getString(R.string.change_success), ShadowToast.getTextOfLatestToast())

        // Clearing the login data forces loginThroughApp to sign in again, so reaching
        // MainActivity proves that the new password is accepted.
        AppUtils.clearLoginData()
        assertTrue(loginThroughApp("demo", "Newpass1") is MainActivity)
    }

    @Test
    fun passwordRules() {
        // No sign-in or server restart is done here; every case below is expected to stop at a
        // field error, before the screen could finish.
        val page = Robolectric.buildActivity(SetPasswordActivity::class.java).setup().get()
        // Submits once, idles the main looper and compares the error text on the given field with
        // the given string resource.
        fun rejects(old: String, new: String, confirm: String, field: Int, message: Int) {
            page.submit(old, new, confirm)
            ShadowLooper.idleMainLooper()
            assertEquals(page.getString(message), page.findViewById<EditText>(field).error?.toString())
        }
        // Each case keeps the earlier fields valid, so only the named field fails. For example,
        // newpass1 fails on its lowercase first letter, and Demo123 as the new password fails
        // because it equals the old one.
        rejects("", "Newpass1", "Newpass1", R.id.et_old_pass, R.string.please_input_old_pass)
        rejects("Demo1", "Newpass1", "Newpass1", R.id.et_old_pass, R.string.password_tips)
        rejects("Demo123", "", "", R.id.et_new_pass, R.string.please_input_new_pass)
        rejects("Demo123", "Newp1", "Newp1", R.id.et_new_pass, R.string.password_tips)
        rejects("Demo123", "newpass1", "newpass1", R.id.et_new_pass, R.string.please_input_first_upper_case)
        rejects("Demo123", "Demo123", "Demo123", R.id.et_new_pass, R.string.new_password_tips)
        rejects("Demo123", "Newpass1", "", R.id.et_confirm_pass, R.string.please_input_confirm_password)
        rejects("Demo123", "Newpass1", "Newpass2", R.id.et_confirm_pass, R.string.two_times_pass_inconsistent)
        assertFalse(page.isFinishing)
    }
}
