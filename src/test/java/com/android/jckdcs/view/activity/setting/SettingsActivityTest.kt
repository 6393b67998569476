/*
 * Checks that each settings entry opens its screen. The password and permission entries must start
 * their own activities. The user-license and privacy-policy entries must both start WebActivity,
 * each with its own url and title extras.
 */
package com.android.jckdcs.view.activity.setting

import android.view.View
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.openSettings
import com.android.jckdcs.view.activity.WebActivity
import com.android.jckdcs.view.activity.main.SetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SettingsActivityTest {

    @Test
    fun settingsOpenPasswordPermissionsAndTheTwoPages() {
        TestServer.restart()
        val settings = openSettings()
        // Clicks an entry and returns the intent it started. nextStartedActivity consumes that
        // intent, so each call reads only its own click.
        fun open(id: Int) = settings.findViewById<View>(id).performClick().let { shadowOf(settings).nextStartedActivity }

        assertEquals(SetPasswordActivity::class.java.name, open(R.id.cl_modify_password).component!!.className)
        assertEquals(PrivacyPermissionSettingActivity::class.java.name, open(R.id.cl_privacy_permission_setting).component!!.className)
        // The two document entries are opened in order, so their urls and titles are compared as
        // ordered lists.
        val pages = listOf(R.id.cl_user_license, R.id.cl_privacy_policy).map { open(it) }
        pages.forEach { assertEquals(WebActivity::class.java.name, it.component!!.className) }
        assertEquals(listOf("http://docs.example/html/jcUser.html", "http://docs.example/html/jcys.html"), pages.map { it.getStringExtra("url") })
        assertEquals(listOf(settings.getString(R.string.user_license), settings.getString(R.string.privacy_policy)), pages.map { it.getStringExtra("title") })
    }
}
