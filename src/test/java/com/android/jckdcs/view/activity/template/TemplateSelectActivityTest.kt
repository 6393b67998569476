/*
 * Checks the template chooser. After sign-in, three templates load, and the first is checked as
 * the stored default with id 1. Checking the second must mark it as the default in the adapter and
 * update the stored default to id 2. Opening the screen again must show the same choice, as loaded
 * from the server.
 */
package com.android.jckdcs.view.activity.template

import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.row
import com.android.jckdcs.testing.signIn
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.util.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class TemplateSelectActivityTest {

    /**
     * Builds the chooser and waits until the three templates and the stored default have both
     * loaded.
     */
    private fun open() = Robolectric.buildActivity(TemplateSelectActivity::class.java).setup().get().also {
        waitUntil { it.mAdapter.data.size == 3 && AppUtils.getDefaultTemplate() != null }
    }

    /**
     * Returns the positions among the three rows whose template name is checked; exactly one is
     * expected.
     */
    private fun TemplateSelectActivity.checked() = (0..2).filter {
        findViewById<RecyclerView>(R.id.recyclerView).row(it).findViewById<CheckedTextView>(R.id.ctv_template_name).isChecked
    }

    @Test
    fun choosingAnotherDefaultTemplateIsSavedAndFetchedAgain() {
        signIn()
        val screen = open()
        assertEquals(listOf(0), screen.checked())
        assertEquals(1, AppUtils.getDefaultTemplate()!!.id)

        screen.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<CheckedTextView>(R.id.ctv_template_name).performClick()
        // The click first marks template 2 as default in the adapter's data; the stored default is
        // updated separately, so it is waited on after the check.
        waitUntil { screen.mAdapter.data[1].isDefault == 1 }
        assertEquals(listOf(1), screen.checked())
        waitUntil { AppUtils.getDefaultTemplate()!!.id == 2 }

        // A fresh screen reloads from the server, so seeing row 1 checked shows that the choice
        // was saved there.
        assertEquals(listOf(1), open().checked()) // the server keeps the choice
    }
}
