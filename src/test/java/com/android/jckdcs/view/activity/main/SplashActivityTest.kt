/*
 * Checks the splash screen's consent flow. On a first start a consent dialog shows. Agreeing
 * stores the consent, starts the login screen and finishes the splash. The dialog's two links open
 * web pages, and disagreeing finishes the splash without storing consent. Once consent is stored,
 * a start with no login goes straight to the login screen.
 */
package com.android.jckdcs.view.activity.main

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.android.jckdcs.KdcsApplication
import com.android.jckdcs.R
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import com.android.jckdcs.view.activity.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.android.jckdcs.testing.AppTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class SplashActivityTest {

    /**
     * Returns the latest dialog after checking that it is showing and that no consent has been
     * stored yet.
     */
    private fun consentDialog() = ShadowDialog.getLatestDialog().also {
        assertTrue(it.isShowing)
        assertTrue(AppUtils.isUserLisenceAndPrivacyPolicyConfirmed().not())
    }

    @Test
    fun firstStartShowsConsentAndAgreeingOpensLogin() {
        // Confirms that the runner installs the app's own Application class, which the splash flow
        // runs under.
        assertTrue(RuntimeEnvironment.getApplication() is KdcsApplication)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = consentDialog()

        dialog.findViewById<TextView>(R.id.tvSure).performClick()

        assertTrue(AppUtils.isUserLisenceAndPrivacyPolicyConfirmed())
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun consentLinksOpenTheWebPagesAndDisagreeingCloses() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = consentDialog()
        val tip = dialog.findViewById<TextView>(R.id.tvTip)
        // Collects the clickable spans in the tip text; one span is expected for each of the two
        // documents.
        val links = (tip.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        assertEquals(2, links.size)

        // Each span click starts WebActivity; nextStartedActivity consumes the intent, so each
        // pass reads the url extra of its own click.
        val urls = links.map {
            it.onClick(tip)
            shadowOf(splash).nextStartedActivity.also { intent ->
                assertEquals(WebActivity::class.java.name, intent.component!!.className)
            }.getStringExtra("url")
        }
        assertEquals(listOf("http://docs.web.example/html/jcUser.html", "http://docs.web.example/html/jcys.html"), urls)

        // Disagreeing finishes the splash and leaves the consent flag unset.
        dialog.findViewById<TextView>(R.id.tvCancel).performClick()
        assertTrue(splash.isFinishing)
        assertTrue(AppUtils.isUserLisenceAndPrivacyPolicyConfirmed().not())
    }

    @Test
    fun laterStartWithoutLoginOpensLogin() {
        // Storing the consent first makes the splash skip the dialog; with no login data, it must
        // then open the login screen.
        AppUtils.setUserLisenceAndPrivacyPolicyConfirmed()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        waitUntil { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
