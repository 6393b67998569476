/*
 * Checks the two screens that rank this month's print counts against the server's seed data. Each
 * test signs in through the app and opens its screen directly. It waits until the adapter holds
 * the four seeded products, then reads each row after scrolling it into view.
 */
package com.android.jckdcs.view.activity

import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.row
import com.android.jckdcs.testing.signIn
import com.android.jckdcs.testing.waitUntil
import com.android.jckdcs.view.activity.print.PrintHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** This month's print counts, most printed first (seed: 15, 7, 5, 2). */
@RunWith(AppTestRunner::class)
class PrintCountsTest {

    /**
     * Product names in the order of their seeded counts: 15, 7, 5, 2.
     */
    private val ranked = listOf("纯牛奶250ml", "开心果", "鸡蛋30枚", "可乐330ml")

    @Test
    fun monthlyChartRanksPrintCountsOnAScaleOfTheLargest() {
        signIn()
        val chart = Robolectric.buildActivity(ChartActivity::class.java).setup().get()
        // The list arrives from the server in the background, so the test waits for all four
        // entries.
        waitUntil { chart.mAdapter.data.size == 4 }
        val rows = chart.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(ranked, (0..3).map { rows.row(it).findViewById<TextView>(R.id.tv_goods_name).text })
        // Each bar's progress is the raw count, e.g. 15 for the first row.
        assertEquals(listOf(15, 7, 5, 2), (0..3).map { rows.row(it).findViewById<ProgressBar>(R.id.pb_print_num).progress })
        // The bar's maximum is 100, so 15 fills 15 of 100.
        assertEquals(100, rows.row(0).findViewById<ProgressBar>(R.id.pb_print_num).max)
    }

    @Test
    fun printHistoryListsTheRankedCounts() {
        signIn()
        val history = Robolectric.buildActivity(PrintHistoryActivity::class.java).setup().get()
        waitUntil { history.mAdapter.data.size == 4 }
        val rows = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Each count is shown as the number followed by the unit character.
        assertEquals(ranked.zip(listOf("15张", "7张", "5张", "2张")), (0..3).map {
            rows.row(it).run { findViewById<TextView>(R.id.tv_name).text to findViewById<TextView>(R.id.tv_count).text }
        })
    }
}
