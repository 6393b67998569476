/*
 * Extends ProgressBar to draw a text label with the current progress count near the end of the
 * filled part. Each onDraw rebuilds the label, measures it, and centres it horizontally on the
 * fill end, clamped so it never starts left of zero.
 */
package com.android.jckdcs.view.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.ProgressBar

import com.android.jckdcs.R

open class TextProgressBar : ProgressBar {
    private lateinit var mPaint: TextPaint
    private lateinit var mRect: Rect
    private var mTxt: String = ""

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context) : this(context, null) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilding the label on each draw keeps it matched to progress without a separate
        // setter.
        progress.also { setText(it) }
        var width = progressWidth
        mPaint.getTextBounds(mTxt, 0, mTxt.length, mRect)
        // Center the label on the progress end, clamped to the left edge
        if (width - mRect.centerX() >= 0) {
            width -= mRect.centerX()
        } else {
            width = 0
        }
        // Text bounds are measured from the baseline, so centerY is negative and the baseline sits
        // half the text height above the bottom edge.
        canvas.drawText(mTxt, width.toFloat(), (height + mRect.centerY()).toFloat(), mPaint)
    }

    private fun initPaint() {
        mPaint = TextPaint()
        // Converts 12 sp to pixels so the label follows the user's font scale.
        mPaint.textSize = 12 * resources.displayMetrics.scaledDensity
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.color = resources.getColor(R.color.red_chart)
        mRect = Rect()
    }

    private val progressWidth: Int
        get() = (progress * 1.0f / max * width).toInt()

    private fun setText(progress: Int) {
        mTxt = "$progress" + "张"
    }
}
