/*
 * Checks the permission settings page, reached from settings. It grants the Bluetooth and camera
 * permissions, then reads the five rows' titles and state texts. Granted rows must show the opened
 * text, and the rest the go-to-settings text. Clicking the camera row must open the system's
 * app-details page for the package, while the Bluetooth row starts nothing.
 */
package com.android.jckdcs.view.activity.setting

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.TestServer
import com.android.jckdcs.testing.openSettings
import com.android.jckdcs.testing.started
import com.android.jckdcs.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PrivacyPermissionSettingActivityTest {

    @Test
    fun listsPermissionsWithTheirStateAndOpensTheSystemPage() {
        TestServer.restart()
        // Bluetooth is granted at install (normal permissions), the camera as if the user allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA)
        val settings = openSettings()
        settings.findViewById<View>(R.id.cl_privacy_permission_setting).performClick()
        val page = started(settings) as PrivacyPermissionSettingActivity
        val list = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The rows are added asynchronously; the test waits until all five are laid out as
        // children.
        waitUntil { list.childCount == 5 }

        fun row(i: Int) = list.getChildAt(i)
        // Returns a view's text only when it is visible, so the state text is taken from whichever
        // of tvEnd and tvEndWithoutMark the row shows.
        fun shown(i: Int, id: Int) = row(i).findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        val rows = (0 until 5).map { shown(it, R.id.tvTitle) to (shown(it, R.id.tvEnd) ?: shown(it, R.id.tvEndWithoutMark)) }
        val (on, off) = page.getString(R.string.opened) to page.getString(R.string.to_setting)
        // Only camera and Bluetooth were granted, so location, storage and device info must show
        // the go-to-settings text.
        assertEquals(listOf(
            R.string.permission_allow_location to off,
            R.string.permission_allow_camera to on,
            R.string.permission_allow_store_and_access to off,
            R.string.permission_allow_read_device_info to off,
            R.string.permission_allow_bluetooth_and_access to on
        ).map { page.getString(it.first) to it.second }, rows)
        // The Bluetooth row shows its state in the unmarked view, with tvEnd hidden.
        assertNull(shown(4, R.id.tvEnd))

        // The granted camera row still opens the app-details settings page, while the Bluetooth
        // row below opens nothing.
        row(1).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:com.android.jckdcs", intent.dataString)
        row(4).performClick()
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
