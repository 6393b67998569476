/*
 * Checks the product screens against the test server's catalogue. The list pages 30 products at a
 * time, and its wait-to-print counter and per-row add button talk to the server. The wait list
 * opens for a result: when it returns, the list refreshes the rows that changed there. The wait
 * list and the search screen share the check-row and check-all logic that enables or disables
 * printing. The detail screen shows one product's fields, or a server message when the id is
 * unknown.
 */
package com.android.jckdcs.view.activity.product

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.jckdcs.R
import com.android.jckdcs.testing.AppTestRunner
import com.android.jckdcs.testing.row
import com.android.jckdcs.testing.signIn
import com.android.jckdcs.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class ProductScreensTest {

    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerView)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Builds the list and waits until the first page of 30 products has loaded, the page size the
     * other assertions assume.
     */
    private fun openList() = Robolectric.buildActivity(ProductListActivity::class.java).setup().get().also { list ->
        waitUntil { list.mAdapter.data.size == 30 }
    }

    @Test
    fun productListShowsAPageAndTheWaitCountAddsToTheWaitListAndOpensDetail() {
        signIn()
        val list = openList()
        // The counter starts from the two products that the server already holds on the wait list.
        assertEquals("待打印列表(2条)", list.text(R.id.tv_wait_to_print_list))
        assertEquals("矿泉水550ml", list.list().row(0).findViewById<TextView>(R.id.tvName).text)
        assertEquals("加入待打印", list.list().row(0).findViewById<TextView>(R.id.tvStay).text)

        // Adding row 0 sets its whether_to_print to 1, switches the button label and raises the
        // counter from 2 to 3.
        list.list().row(0).findViewById<View>(R.id.cl_stay).performClick()
        waitUntil { list.mAdapter.data[0].whether_to_print == 1 }
        assertEquals("已加入", list.list().row(0).findViewById<TextView>(R.id.tvStay).text)
        assertEquals("待打印列表(3条)", list.text(R.id.tv_wait_to_print_list))

        list.list().row(0).findViewById<View>(R.id.item_content).performClick()
        // The row click starts the detail screen with the product's id, here 1001, as the id
        // extra.
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1001, detail.getIntExtra("id", -1))
    }

    @Test
    fun listsLoadMoreWhileFewerThanTheTotalAndRefreshFromPageOne() {
        signIn()
        val list = openList()
        list.list().row(30) // the load-more footer comes into view
        // The second page adds the remaining two products, giving 32 rows in all.
        waitUntil { list.mAdapter.data.size == 32 }
        list.list().row(32) // the footer again: 32 of 32, no third page
        waitUntil { list.list().row(32).findViewById<View>(R.id.load_more_load_end_view).visibility == View.VISIBLE }
        // index counts the pages loaded, so it is 2 after one load-more.
        assertEquals(2, list.index)
        assertEquals(listOf(1031, 1032), list.mAdapter.data.drop(30).map { it.store_goods_id })

        list.list().row(0) // a pull starts at the top
        val refresh = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() // a pull
        waitUntil { list.mAdapter.data.size == 30 }
        // Refreshing reloads from page one, dropping the second page: 30 rows and index back to 1.
        assertEquals(1, list.index)
    }

    @Test
    fun productsAddedReachTheWaitListAndLeaveItWhenDeleted() {
        signIn()
        val list = openList()
        list.list().row(0).findViewById<View>(R.id.cl_stay).performClick()
        waitUntil { list.mAdapter.data[0].whether_to_print == 1 }
        list.findViewById<View>(R.id.tv_wait_to_print_list).performClick()
        // The wait list is opened for a result; the same intent is passed back later, so that the
        // result matches this request.
        val opened = shadowOf(list).nextStartedActivityForResult.intent
        val wait = Robolectric.buildActivity(ProductWaitPrintListActivity::class.java, opened).setup().get()
        waitUntil { wait.mAdapter.data.size == 3 }
        assertEquals(1001, wait.mAdapter.data[0].store_goods_id) // newest first

        val row = wait.list().row(0)
        // Four touch events 100 ms apart move x from 300 to 60. This swipes the row left far
        // enough to reveal its delete button.
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f)
            .forEachIndexed { i, (action, x) -> row.dispatchTouchEvent(MotionEvent.obtain(0, i * 100L, action, x, 20f, 0)) } // swipe left
        waitUntil { row.scrollX > 0 && row.findViewById<View>(R.id.tvDelete).isShown }
        row.findViewById<View>(R.id.tvDelete).performClick()
        waitUntil { wait.mAdapter.data.size == 2 }
        // Deleting 1001 leaves the two products that the server held before.
        assertEquals(listOf(1018, 1003), wait.mAdapter.data.map { it.store_goods_id })

        wait.finish()
        // Handing the wait list's result code back makes the list refresh row 0, whose
        // whether_to_print becomes 2, and the counter falls back to 2.
        shadowOf(list).receiveResult(opened, shadowOf(wait).resultCode, null)
        waitUntil { list.mAdapter.data[0].whether_to_print == 2 }
        assertEquals("待打印列表(2条)", list.text(R.id.tv_wait_to_print_list))
    }

    @Test
    fun waitListChecksAllRowsAndSingleRows() {
        signIn()
        val wait = Robolectric.buildActivity(ProductWaitPrintListActivity::class.java).setup().get()
        waitUntil { wait.mAdapter.data.size == 2 }
        val all = wait.findViewById<CheckedTextView>(R.id.ctv_allcheck)
        val print = wait.findViewById<TextView>(R.id.tvPrint)
        // The wait list opens with every row checked, so check-all is set and print is enabled.
        assertTrue(all.isChecked && print.isEnabled && wait.mAdapter.data.all { it.isChecked })

        // Unchecking one row clears check-all, but print stays enabled while another row is still
        // checked.
        wait.list().row(0).findViewById<View>(R.id.ctv_check).performClick()
        assertFalse(all.isChecked || wait.mAdapter.data[0].isChecked)
        assertTrue(print.isEnabled)
        // With no row checked, print and preview are disabled and the print text turns grey.
        wait.list().row(1).findViewById<View>(R.id.ctv_check).performClick()
        assertFalse(print.isEnabled || wait.findViewById<TextView>(R.id.tvPreview).isEnabled)
        assertEquals(ContextCompat.getColor(wait, R.color.font_content_grey_cb), print.currentTextColor)

        // Clicking check-all again checks every row and re-enables print and preview.
        all.performClick()
        assertTrue(all.isChecked && print.isEnabled && wait.mAdapter.data.all { it.isChecked })
        assertTrue(wait.findViewById<TextView>(R.id.tvPreview).isEnabled)
    }

    @Test
    fun searchFindsByKeywordChecksOneOrAllAndClears() {
        signIn()
        val search = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        val field = search.findViewById<EditText>(R.id.etSearch)
        val clear = search.findViewById<View>(R.id.ivClear)
        field.setText("饼")
        // The clear button appears as soon as the field has text, before any search is run.
        assertEquals(View.VISIBLE, clear.visibility)
        // The search keyboard action starts the query, as pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitUntil { search.mAdapter.data.isNotEmpty() }
        assertEquals(listOf("苏打饼干", "巧克力夹心饼"), search.mAdapter.data.map { it.goods_name })
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.ll_bottom_options).visibility)
        val print = search.findViewById<TextView>(R.id.tvPrint)
        val all = search.findViewById<CheckedTextView>(R.id.ctv_allcheck)
        // Results arrive with no row checked, so print starts disabled.
        assertFalse(print.isEnabled)

        search.list().row(1).findViewById<View>(R.id.ctv_check).performClick()
        assertTrue(print.isEnabled && search.mAdapter.data[1].isChecked && !all.isChecked)
        all.performClick()
        assertTrue(all.isChecked && search.mAdapter.data.all { it.isChecked })
        // A second check-all click unchecks every row, which disables print.
        all.performClick()
        assertFalse(print.isEnabled || search.mAdapter.data.any { it.isChecked })

        // Clearing empties the field and hides the clear button again.
        clear.performClick()
        assertEquals("", field.text.toString())
        assertEquals(View.GONE, clear.visibility)
    }

    @Test
    fun detailShowsTheProductsFieldsAndAttributeRows() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("id", 1002)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // The detail loads asynchronously, so the test waits for the product name before it reads
        // the other fields.
        waitUntil { detail.text(R.id.tv_goods_name) == "纯牛奶250ml" }
        // Reads fourteen fields in a fixed order. The prices are shown with two decimals, the
        // promotion period joins its start and end dates with 至, and the package standard combines
        // the size with the unit.
        val shown = listOf(R.id.tv_goods_code, R.id.tv_goods_barcode, R.id.tv_goods_unit, R.id.tv_shop_price, R.id.tv_member_price,
            R.id.tv_promote_price, R.id.tv_sort_name, R.id.tv_brand, R.id.tv_level, R.id.tv_origin, R.id.tv_prom_time,
            R.id.tv_package_explain_standard, R.id.tv_standard_num, R.id.tv_package_standard).map { detail.text(it) }
        assertEquals(listOf("SP0002", "6901236000144", "盒", "3.50", "3.20", "2.99", "乳品", "牧原", "优等品", "内蒙古",
            "2024-01-01 至 2030-12-31", "250ml", "1", "250ml/盒"), shown)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_standard_info).visibility)
    }

    @Test
    fun detailOfAProductTheServerDoesNotKnowIgnoresPrintAndPreview() {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java).putExtra("id", 999999)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // For an id the server does not know, the server's message shows as a toast, and print and
        // preview must then do nothing that finishes the screen.
        waitUntil { ShadowToast.getTextOfLatestToast() == "未找到该商品" }
        detail.findViewById<View>(R.id.tvPrint).performClick()
        detail.findViewById<View>(R.id.tvPreview).performClick()
        assertFalse(detail.isFinishing)
    }
}
