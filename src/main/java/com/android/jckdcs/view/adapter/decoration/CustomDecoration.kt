/*
 * Reserves and paints a divider after each row of a RecyclerView, except the adapter's last item.
 * getItemOffsets makes the gap and onDraw fills it, and both use isLastRow, so the list ends
 * without a trailing line. Nothing is reserved or drawn while no drawable is set. Offsets are
 * computed during layout, so a drawable set after layout takes effect on the next layout pass.
 */
package com.android.jckdcs.view.adapter.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * A divider between the rows of a list: the drawable is drawn after every row except the last one.
 * orientation is LinearLayout.VERTICAL (a horizontal line under the row) or LinearLayout.HORIZONTAL
 * (a vertical line to the right of the row), the same values as DividerItemDecoration's.
 */
open class CustomDecoration(context: Context, private val orientation: Int) : RecyclerView.ItemDecoration() {

    /**
     * Stays null until setDrawable is called; both callbacks then treat the list as having no
     * divider.
     */
    private var mDivider: Drawable? = null
    /**
     * A single scratch rect reused for each child's bounds, so drawing allocates nothing per
     * frame.
     */
    private val mBounds = Rect()

    fun setDrawable(drawable: Drawable) {
        mDivider = drawable
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = mDivider
        if (divider == null || isLastRow(view, parent, state)) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (orientation == LinearLayout.VERTICAL) {
            // Vertical lists get a gap below the row equal to the drawable's intrinsic height; a 2
            // px tall drawable gives a 2 px gap.
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = mDivider ?: return
        // Without a layout manager there are no laid-out children to draw against.
        if (parent.layoutManager == null) {
            return
        }
        // save and restore limit the clipRect below to this draw call.
        c.save()
        if (orientation == LinearLayout.VERTICAL) {
            val left: Int
            val right: Int
            // With clipToPadding, the line spans only the area inside the padding and is clipped
            // there, so it does not show in the padding while scrolling.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
            } else {
                left = 0
                right = parent.width
            }
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (isLastRow(child, parent, state)) {
                    continue
                }
                // Decorated bounds include the gap reserved in getItemOffsets, so their bottom
                // edge is the gap's bottom. With bottom 120 and a 2 px drawable, the line covers
                // 118 to 120.
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding translationY makes the line move with its row during item animations.
                val bottom = mBounds.bottom + child.translationY.roundToInt()
                val top = bottom - divider.intrinsicHeight
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        } else {
            val top: Int
            val bottom: Int
            if (parent.clipToPadding) {
                top = parent.paddingTop
                bottom = parent.height - parent.paddingBottom
                c.clipRect(parent.paddingLeft, top, parent.width - parent.paddingRight, bottom)
            } else {
                top = 0
                bottom = parent.height
            }
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (isLastRow(child, parent, state)) {
                    continue
                }
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Same as the vertical case, but uses the gap's right edge and translationX.
                val right = mBounds.right + child.translationX.roundToInt()
                val left = right - divider.intrinsicWidth
                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
        c.restore()
    }

    private fun isLastRow(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        // getChildAdapterPosition gives NO_POSITION (-1) for a child that no longer has an adapter
        // position. With an empty adapter, itemCount - 1 is also -1, so such a child is treated as
        // the last row.
        return parent.getChildAdapterPosition(view) == state.itemCount - 1
    }
}
