/*
 * Builds a title bar out of five child views: a left icon, a left text, a centered title, a right
 * icon and a right text. Every constructor first picks the child views, then calls init, which
 * reads XML attributes if there are any, works out the status-bar reservation and the default
 * height, styles each child, gives it TitleBar.LayoutParams and adds it. onMeasure sizes the bar
 * from the measure specs, from the children and from a bitmap background, then measures each child
 * again at the final size. onLayout places each child from the alignment constants in its params
 * and may switch its extend-to-side flags on.
 */
package com.obvavo.watermelon.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.project.watermelon.kotlin.R
import com.obvavo.watermelon.util.getScreenDensity
import com.obvavo.watermelon.util.getStatusBarHeight
import com.obvavo.watermelon.util.getToolbarHeight

class TitleBar : ViewGroup {
    /**
     * Property initializers run before every constructor body, so this height and the two paddings
     * are ready when init needs them.
     */
    private val mToolbarHeight = getToolbarHeight(context)
    /**
     * These fields are filled only from XML attributes. Without an AttributeSet they keep these
     * values: empty text, size 0 and color 0, and init still applies them to the children.
     */
    private var mText: String = ""
    private var mTextSize: Float = 0.toFloat()
    private var mTextColor: Int = 0
    private var mLeftText: String = ""
    private var mLeftTextSize: Float = 0.toFloat()
    private var mLeftTextColor: Int = 0
    private var mRightText: String = ""
    private var mRightTextSize: Float = 0.toFloat()
    private var mRightTextColor: Int = 0

    /**
     * Equals the reserved status-bar height plus the toolbar height. onMeasure uses it as the
     * lowest height, and onLayout uses it to find the band that it centers children in.
     */
    private var mDefaultHeight: Int = 0
    private var mStatusBarHeight: Int = 0
    private var mUseMinHeight =
        true//为true时控件高度使用最小高度(桌面)or布局高度(桌面+状态栏),为false表示只使用布局高度
    private var mIsShowMyStatusBar =
        true//为true时预留状态栏的高度

    /**
     * Density is cut to a whole number before the multiply, so a density of 2.75 gives 2 × 15 = 30
     * px, not 41.
     */
    private val mDefaultLeftPadding = getScreenDensity(context).toInt() * 15
    private val mDefaultRightPadding = getScreenDensity(context).toInt() * 15

    /**
     * Drawable resource ids read from XML. A value of 0 means no image is set in init.
     */
    private var mLeftIcon: Int = 0
    private var mRightIcon: Int = 0

    /**
     * The caller may pass these views in, but init overwrites their id, text, size, color and
     * layout params.
     */
    private var mTextView: TextView
    private var mLeftTextView: TextView
    private var mRightTextView: TextView
    private var mLeftImageView: ImageView
    private var mRightImageView: ImageView

    /**
     * Lets callers style the children directly. Note that rightView returns the right text view,
     * not the right icon.
     */
    val textView: TextView
        get() = mTextView
    val leftTextView: TextView
        get() = mLeftTextView
    val rightView: TextView
        get() = mRightTextView
    val leftImageView: ImageView
        get() = mLeftImageView
    val rightImageView: ImageView
        get() = mRightImageView

    companion object {
        /**
         * init multiplies these sizes by the screen density and applies them in pixels, so 18 at
         * density 3 gives 54 px.
         */
        const val DEFAULT_TEXT_SIZE = 18f
        const val DEFAULT_LEFT_TEXT_SIZE = 15f
        const val DEFAULT_RIGHT_TEXT_SIZE = 15f
        const val DEFAULT_TEXT_COLOR = Color.WHITE
        const val DEFAULT_LEFT_TEXT_COLOR = Color.WHITE
        const val DEFAULT_RIGHT_TEXT_COLOR = Color.WHITE
    }

    /**
     * A call with only these two arguments resolves to this overload, because Kotlin prefers the
     * one that needs no default arguments. With no attributes the texts start empty, with size 0
     * and color 0, until the setters are called.
     */
    constructor(context: Context, isShowMyStatusBar: Boolean) : super(context) {
        mIsShowMyStatusBar = isShowMyStatusBar
        mLeftImageView = AppCompatImageView(context)
        mLeftTextView = AppCompatTextView(context)
        mRightImageView = AppCompatImageView(context)
        mRightTextView = AppCompatTextView(context)
        mTextView = AppCompatTextView(context)
        init(null)
    }

    /**
     * The views passed in are all added to this group by init, so none of them may already have a
     * parent, or addView throws IllegalStateException.
     */
    constructor(
        context: Context,
        isShowMyStatusBar: Boolean,
        textView: TextView = AppCompatTextView(context),
        leftTextView: TextView = AppCompatTextView(context),
        leftImageView: ImageView = AppCompatImageView(context),
        rightTextView: TextView = AppCompatTextView(context),
        rightImageView: ImageView = AppCompatImageView(context),
    ) : super(context) {
        mIsShowMyStatusBar = isShowMyStatusBar
        mLeftImageView = leftImageView
        mLeftTextView = leftTextView
        mRightImageView = rightImageView
        mRightTextView = rightTextView
        mTextView = textView
        init(null)
    }

    /**
     * Layout inflation calls this (Context, AttributeSet) signature. If attrs is null,
     * mIsShowMyStatusBar keeps its field default of true.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mLeftImageView = AppCompatImageView(context)
        mLeftTextView = AppCompatTextView(context)
        mRightImageView = AppCompatImageView(context)
        mRightTextView = AppCompatTextView(context)
        mTextView = AppCompatTextView(context)
        init(attrs)
    }

    /**
     * Here the status-bar reservation comes only from the XML attribute, which defaults to false.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        textView: TextView = AppCompatTextView(context),
        leftTextView: TextView = AppCompatTextView(context),
        leftImageView: ImageView = AppCompatImageView(context),
        rightTextView: TextView = AppCompatTextView(context),
        rightImageView: ImageView = AppCompatImageView(context),
    ) : super(context, attrs) {
        mLeftImageView = leftImageView
        mLeftTextView = leftTextView
        mRightImageView = rightImageView
        mRightTextView = rightTextView
        mTextView = textView
        init(attrs)
    }


    fun setText(string: String) {
        mTextView.text = string
    }

    /**
     * The default unit here is SP, while init applies its sizes in PX.
     */
    fun setTextSize(textSize: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        mTextView.setTextSize(unit, textSize)
    }

    fun setTextColor(color: Int) {
        mTextView.setTextColor(color)
    }

    fun setLeftText(string: String) {
        mLeftTextView.text = string
    }

    fun setLeftTextSize(textSize: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        mLeftTextView.setTextSize(unit, textSize)
    }

    fun setLeftTextColor(color: Int) {
        mLeftTextView.setTextColor(color)
    }

    fun setRightText(string: String) {
        mRightTextView.text = string
    }

    fun setRightTextSize(textSize: Float, unit: Int = TypedValue.COMPLEX_UNIT_SP) {
        mRightTextView.setTextSize(unit, textSize)
    }

    fun setRightTextColor(color: Int) {
        mRightTextView.setTextColor(color)
    }

    fun setLeftIcon(resourceId: Int) {
        mLeftImageView.setImageResource(resourceId)
    }

    /**
     * Both left listener setters attach to the left icon. No setter in this class targets the left
     * text.
     */
    fun setLeftClickListener(l: (View) -> Unit) {
        mLeftImageView.setOnClickListener(l)
    }

    fun setLeftClickListener(onClickListener: OnClickListener?) {
        mLeftImageView.setOnClickListener(onClickListener)
    }

    fun setRightClickListener(onClickListener: OnClickListener) {
        mRightImageView.setOnClickListener(onClickListener)
    }

    /**
     * The lambda is wrapped in a listener that passes the clicked view on to it.
     */
    fun setRightClickListener(l: (View) -> Unit) {
        mRightImageView.setOnClickListener { l.invoke(it) }
    }

    fun setRightTextClickListener(l: (View) -> Unit) {
        mRightTextView.setOnClickListener { l.invoke(it) }
    }

    fun setRightIcon(resourceId: Int) {
        mRightImageView.setImageResource(resourceId)
    }


    /**
     * The order matters: read the attributes, compute the heights from the status-bar flag, style
     * the children, then add them. It must run only once per instance, because a second addView of
     * the same children would throw.
     */
    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
            if (ta != null) {
                // The attribute default of false replaces the field default of true whenever attrs
                // is present.
                mUseMinHeight = ta.getBoolean(R.styleable.TitleBar_titleBar_useMinHeight, true)
                mIsShowMyStatusBar = ta.getBoolean(R.styleable.TitleBar_titleBar_isShowMyStatusBar, false)
                mLeftIcon = ta.getResourceId(R.styleable.TitleBar_titleBar_leftIcon, 0)
                mRightIcon = ta.getResourceId(R.styleable.TitleBar_titleBar_rightIcon, 0)
                mText = ta.getString(R.styleable.TitleBar_titleBar_text) ?: ""
                // The default is turned into pixels here, for example 18 × 3 = 54 px, because the
                // children get it through COMPLEX_UNIT_PX.
                mTextSize =
                    ta.getDimension(R.styleable.TitleBar_titleBar_textSize, DEFAULT_TEXT_SIZE * getScreenDensity(context))
                mTextColor = ta.getColor(R.styleable.TitleBar_titleBar_textColor, DEFAULT_TEXT_COLOR)
                mLeftText = ta.getString(R.styleable.TitleBar_titleBar_leftText) ?: ""
                mLeftTextSize = ta.getDimension(
                    R.styleable.TitleBar_titleBar_leftTextSize,
                    DEFAULT_LEFT_TEXT_SIZE * getScreenDensity(context)
                )
                mLeftTextColor = ta.getColor(R.styleable.TitleBar_titleBar_leftTextColor, DEFAULT_LEFT_TEXT_COLOR)
                mRightText = ta.getString(R.styleable.TitleBar_titleBar_rightText) ?: ""
                // The right default uses the left constant. Both are 15, so the result is the
                // same.
                mRightTextSize = ta.getDimension(
                    R.styleable.TitleBar_titleBar_rightTextSize,
                    DEFAULT_LEFT_TEXT_SIZE * getScreenDensity(context)
                )
                mRightTextColor = ta.getColor(R.styleable.TitleBar_titleBar_rightTextColor, DEFAULT_RIGHT_TEXT_COLOR)
                ta.recycle()
            }
        }
        // This has to come after the attribute read, since the flag may have just changed. A value
        // of 0 means no strip is reserved above the toolbar band.
        mStatusBarHeight =
            if (mIsShowMyStatusBar) getStatusBarHeight(context) else 0
        mDefaultHeight = mStatusBarHeight + mToolbarHeight

        mLeftImageView.id = R.id.mLeftImageView
        if (mLeftIcon != 0) {
            mLeftImageView.setImageResource(mLeftIcon)
        }
        mLeftImageView.layoutParams = LayoutParams()
        // All five built-in children are centered vertically. The left icon and the left text both
        // anchor LEFT, so they share the same left edge unless margins are set.
        val leftIconLayoutParams =
            LayoutParams().apply {
                verticalLayout = LayoutParams.CENTER
                horizontalLayout = LayoutParams.LEFT
            }
        mLeftImageView.layoutParams = leftIconLayoutParams
        //文字
        mLeftTextView.id = R.id.mLeftTextView
        mLeftTextView.text = mLeftText
        mLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLeftTextSize)
        mLeftTextView.setTextColor(mLeftTextColor)
        mLeftTextView.layoutParams = LayoutParams()
        val leftTextLayoutParams =
            LayoutParams().apply {
                verticalLayout = LayoutParams.CENTER
                horizontalLayout = LayoutParams.LEFT
            }
        mLeftTextView.layoutParams = leftTextLayoutParams

        mRightImageView.id = R.id.mRightImageView
        if (mRightIcon != 0) {
            mRightImageView.setImageResource(mRightIcon)
        }
        mRightImageView.layoutParams = LayoutParams()
        val rightIconLayoutParams =
            LayoutParams().apply {
                verticalLayout = LayoutParams.CENTER
                horizontalLayout = LayoutParams.RIGHT
            }
        mRightImageView.layoutParams = rightIconLayoutParams

        mRightTextView.id = R.id.mRightTextView
        mRightTextView.text = mRightText
        mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextSize)
        mRightTextView.setTextColor(mRightTextColor)
        mRightTextView.layoutParams = LayoutParams()
        val rightTextLayoutParams =
            LayoutParams().apply {
                verticalLayout = LayoutParams.CENTER
                horizontalLayout = LayoutParams.RIGHT
            }
        mRightTextView.layoutParams = rightTextLayoutParams

        mTextView.id = R.id.mTextView
        mTextView.text = mText
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        mTextView.setTextColor(mTextColor)
        mTextView.layoutParams = LayoutParams()
        // This centers the title's text vertically inside the title's own bounds. Its position
        // inside the bar comes from the layout params.
        mTextView.gravity = Gravity.CENTER_VERTICAL
        val textLayoutParams =
            LayoutParams().apply {
                verticalLayout = LayoutParams.CENTER
                horizontalLayout = LayoutParams.CENTER
            }
        mTextView.layoutParams = textLayoutParams

        // The add order is also the drawing order, so the right icon and right text draw over the
        // title where they overlap.
        addView(mLeftImageView)
        addView(mLeftTextView)
        addView(mTextView)
        addView(mRightImageView)
        addView(mRightTextView)
    }

    /**
     * Works in two passes. It decides the bar's size from the specs, the children plus their used
     * space, and a bitmap background, then measures every child again against exact specs of that
     * size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        var mWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Example with mUseMinHeight: spec size 200 and mDefaultHeight 240 give 240. With the flag
        // false, the spec size is used as is.
        var mHeight = if (mUseMinHeight) {
            if (MeasureSpec.getSize(heightMeasureSpec) >= mDefaultHeight) MeasureSpec.getSize(heightMeasureSpec) else mDefaultHeight
        } else {
            MeasureSpec.getSize(heightMeasureSpec)
        }
        val mHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        // An AT_MOST width starts at 0 and only grows to the widest child plus its used space.
        if (mWidthMode == MeasureSpec.AT_MOST)
            mWidth = 0
        //传进来测量值，设为0，后面取测量值的max(用子View里面最大的)
        if (mHeightMode == MeasureSpec.AT_MOST) {
            mHeight = if (mUseMinHeight) mDefaultHeight else 0
        }

        if (childCount > 0) {
            var i = 0
            while (i < childCount) {
                val child: View = getChildAt(i)
                val lp = child.layoutParams as LayoutParams

                // With the default flags (left extend true, right extend false) and density 3,
                // this is 0 + 45 = 45 px.
                val wSpaceUsed =
                    (if (lp.isLeftExtendToSide) 0 else mDefaultLeftPadding) + 0 + (if (lp.isRightExtendToSide) 0 else mDefaultRightPadding)
                // The status-bar strip counts as used space unless the child extends to the top.
                val hSpaceUsed = if (lp.isTopExtendToSide) 0 else mStatusBarHeight + 0
                measureChildWithMargins(child, widthMeasureSpec, wSpaceUsed, heightMeasureSpec, hSpaceUsed)
                // Only AT_MOST modes grow. With EXACTLY or UNSPECIFIED, a taller child is clipped
                // to the chosen size. Example: mDefaultHeight 240, child 200 tall plus a 72 strip
                // gives 272.
                if (child.measuredHeight + hSpaceUsed > mHeight) {
                    if (mHeightMode == MeasureSpec.AT_MOST)
                        mHeight = child.measuredHeight + hSpaceUsed
                }
                if (child.measuredWidth + wSpaceUsed > mWidth) {
                    if (mWidthMode == MeasureSpec.AT_MOST)
                        mWidth = child.measuredWidth + wSpaceUsed
                }
                i++
            }
        }
        // Only a BitmapDrawable background can enlarge an AT_MOST dimension. Other drawables are
        // ignored.
        if (background is BitmapDrawable) {
            if (background.intrinsicHeight > mHeight) {
                if (mHeightMode == MeasureSpec.AT_MOST)
                    mHeight = background.intrinsicHeight
            }
            if (background.intrinsicWidth > mWidth) {
                if (mWidthMode == MeasureSpec.AT_MOST)
                    mWidth = background.intrinsicWidth
            }
        }


        // Second pass: each child's spec is now derived from exact final sizes minus used space
        // and margins, so WRAP_CONTENT children are bounded by the final bar.
        if (childCount > 0) {
            var i = 0
            while (i < childCount) {
                val child = getChildAt(i)
                val lp = child.layoutParams as LayoutParams
                val wSpaceUsed =
                    (if (lp.isLeftExtendToSide) 0 else mDefaultLeftPadding) + 0 + (if (lp.isRightExtendToSide) 0 else mDefaultRightPadding)
                val hSpaceUsed = if (lp.isTopExtendToSide) 0 else mStatusBarHeight + 0
                val unspecifiedWidth = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY)
                val unspecifiedHeight = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY)
                measureChildWithMargins(child, unspecifiedWidth, wSpaceUsed, unspecifiedHeight, hSpaceUsed)
                i++
            }
        }

        // Exact specs make the bar's measured size exactly mWidth × mHeight.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Children declared in XML get TitleBar.LayoutParams, read by its (Context, AttributeSet)
     * constructor.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return LayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The MarginLayoutParams(ViewGroup.LayoutParams) path copies only width and height. Margins
     * start at 0 and the alignment at LEFT/TOP.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): LayoutParams {
        return LayoutParams(p)
    }

    /**
     * onMeasure and onLayout cast every child's params to LayoutParams. This check makes addView
     * convert any other type first.
     */
    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean {
        return p is LayoutParams
    }

    /**
     * Places each child in this group's coordinates, horizontally inside the side paddings and
     * vertically inside the toolbar band below the status-bar strip.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        if (count > 0) {
            var i = 0
            while (i < count) {
                val child = getChildAt(i)
                val layoutParams = child.layoutParams as LayoutParams
                // These flags change the child's params directly and stay set for later measure
                // passes. Nothing in this class turns them off again.
                if (measuredHeight < mStatusBarHeight)
                    layoutParams.isTopExtendToSide = true
                if (measuredHeight < mDefaultHeight)
                    layoutParams.isBottomExtendToSide = true
                if (measuredWidth < mDefaultLeftPadding)
                    layoutParams.isLeftExtendToSide = true
                if (measuredWidth < mDefaultLeftPadding + mDefaultRightPadding)
                    layoutParams.isRightExtendToSide = true
                //宽
                val left = layoutParams.run {
                    // Inside run, measuredWidth and measuredHeight refer to TitleBar, since the
                    // params have no such members. The child's size is read through child. Any
                    // other constant value, such as TOP here, throws NullPointerException.
                    when (horizontalLayout) {
                        LayoutParams.LEFT -> (if (isLeftExtendToSide) 0 else mDefaultLeftPadding) + leftMargin
                        // Example: width 1080, right padding 45, child 72 wide gives 1080 − 45 −
                        // 72 = 963 when the left edge extends.
                        LayoutParams.RIGHT -> (if (isLeftExtendToSide) 0 else mDefaultLeftPadding) + (measuredWidth - (if (isLeftExtendToSide) 0 else mDefaultLeftPadding) - (if (isRightExtendToSide) 0 else mDefaultRightPadding)) - child.measuredWidth - rightMargin
                        // The child is centered on the full width, plus the left padding unless
                        // the left edge extends. Example: (1080 − 400) / 2 = 340.
                        LayoutParams.CENTER -> {
                            (if (isLeftExtendToSide) 0 else mDefaultLeftPadding) + ((this@TitleBar.measuredWidth - child.measuredWidth) / 2) + leftMargin - rightMargin
                        }
                        else -> throw java.lang.NullPointerException("")
                    }
                }
                val right = left + child.measuredWidth
                //高
                val top = layoutParams.run {
                    when (verticalLayout) {
                        LayoutParams.TOP -> {
                            (if (isTopExtendToSide) 0 else mStatusBarHeight) + topMargin
                        }
                        // With neither flag set, this simplifies to mDefaultHeight − child height
                        // − bottomMargin. If the bottom extends to the side, the full measured
                        // height is used instead.
                        LayoutParams.BOTTOM -> {
                            (if (isTopExtendToSide) 0 else mStatusBarHeight) + (measuredHeight - (if (isTopExtendToSide) 0 else mStatusBarHeight) - (if (isBottomExtendToSide) 0 else measuredHeight - mDefaultHeight)) - child.measuredHeight - bottomMargin
                        }
                        // With neither flag set, this simplifies to status height + (toolbar
                        // height − child height) / 2. Example: 72 + (168 − 72) / 2 = 120. Any
                        // extra height beyond mDefaultHeight is left below.
                        LayoutParams.CENTER -> {
                            (if (isTopExtendToSide) 0 else mStatusBarHeight) + ((this@TitleBar.measuredHeight - child.measuredHeight - (if (isTopExtendToSide) 0 else mStatusBarHeight) - (if (isBottomExtendToSide) 0 else measuredHeight - mDefaultHeight)) / 2) + topMargin - bottomMargin
                        }
                        else -> throw java.lang.NullPointerException("")
                    }
                }
                val bottom = top + child.measuredHeight

                child.layout(left, top, right, bottom)
                i++
            }
        }

    }

    /**
     * Holds each child's alignment constants and four extend-to-side flags. The left flag defaults
     * to true, so left padding is skipped unless it is set to false.
     */
    class LayoutParams : MarginLayoutParams {
        var horizontalLayout = LEFT
        var verticalLayout = TOP
        var isLeftExtendToSide: Boolean = true
        var isTopExtendToSide: Boolean = false
        var isRightExtendToSide: Boolean = false
        var isBottomExtendToSide: Boolean = false

        constructor() : super(WRAP_CONTENT, WRAP_CONTENT)

        constructor(width: Int, height: Int) : super(width, height)

        /**
         * Reads the layout_titleBar_* attributes. A null context leaves the defaults, TOP and
         * LEFT, in place.
         */
        @SuppressLint("WrongConstant")
        constructor(c: Context?, attrs: AttributeSet?) : super(c, attrs) {

            val ta = c?.obtainStyledAttributes(attrs, R.styleable.TitleBar_Layout)
            if (ta != null) {
                verticalLayout = ta.getInteger(R.styleable.TitleBar_Layout_layout_titleBar_verticalLayout, TOP)
                horizontalLayout = ta.getInteger(R.styleable.TitleBar_Layout_layout_titleBar_horizontalLayout, LEFT)
                isLeftExtendToSide = ta.getBoolean(R.styleable.TitleBar_Layout_layout_titleBar_isLeftExtendToSide, true)
                isTopExtendToSide = ta.getBoolean(R.styleable.TitleBar_Layout_layout_titleBar_isTopExtendToSide, false)
                isRightExtendToSide = ta.getBoolean(R.styleable.TitleBar_Layout_layout_titleBar_isRightExtendToSide, false)
                isBottomExtendToSide = ta.getBoolean(R.styleable.TitleBar_Layout_layout_titleBar_isBottomExtendToSide, false)
                ta.recycle()
            }
        }

        constructor(source: ViewGroup.LayoutParams?) : super(source)

        /**
         * onLayout accepts LEFT, RIGHT or CENTER horizontally and TOP, BOTTOM or CENTER
         * vertically. Any other integer read from XML makes it throw.
         */
        companion object {
            //layout_titleBar_verticalLayout
            const val TOP = 3
            const val BOTTOM = 4
            const val CENTER = 5
            //layout_titleBar_horizontalLayout
            const val LEFT = 1
            const val RIGHT = 2
        }
    }
}
