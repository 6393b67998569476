/*
 * Shows an end-side clear icon only while the field has focus and holds text, and empties the
 * field when a finger lifts over that icon. init reads the icons set in XML once, keeping the
 * start icon and the end icon (or a default clear icon). It then registers this object as its own
 * focus and text listener. onFocusChange and onTextChanged share the hasFocus field and both go
 * through setClearIconVisible. onTouchEvent treats a tap as a clear only while the right drawable
 * slot is filled, which happens only while the icon is visible. A horizontal shake animation is
 * also offered.
 */
package com.android.jckdcs.view.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.android.jckdcs.R;
import com.obvavo.watermelon.util.ScreenUtilsKt;

/**
 * 带清除图标 并且在没有文字时（清空文字后）隐藏图标的 输入框，支持晃动动画
 */
public class ClearEditTextView extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {
    /**
     * Kept so setClearIconVisible can re-apply it each time the right icon is added or removed.
     */
    private Drawable mLeftDrawable;
    private Drawable mClearDrawable;//自定义的清除图标
    /**
     * Written only by onFocusChange; while false, text changes never show the icon.
     */
    private boolean hasFocus;   //输入框是否获得焦点
    private int padding;  //输入框右侧内边距，同时作为清除图标触摸区域的容差

    public ClearEditTextView(Context context) {
        super(context, null);
        init();
    }

    public ClearEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    public ClearEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 初始化方法
     * 1.从xml中获取输入框左侧图标，并设置为自适应大小
     * 2.从xml中获取输入框右侧指定图标作为清除按钮(未指定的话使用 ic_login_clear)
     * 3.设置右侧内边距，隐藏清除图标，并设置监听
     */
    private void init() {
        //获取EditText指定的左右两侧图标，并以其右侧图标为 清除图标
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Relative order is start, top, end, bottom. Bounds must be set by hand because
        // setClearIconVisible uses setCompoundDrawables, which draws with the bounds as given.
        mLeftDrawable = drawables[0];
        if (mLeftDrawable != null) {
            mLeftDrawable.setBounds(0, 0, mLeftDrawable.getIntrinsicWidth(), mLeftDrawable.getIntrinsicHeight());
        }
        mClearDrawable = drawables[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.mipmap.ic_login_clear);
        }
        // Without these bounds the icon would have an empty rectangle and not be drawn.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        // 8 dp in pixels, truncated: density 1.5 gives 12, density 3 gives 24.
        padding = Float.valueOf(ScreenUtilsKt.getScreenDensity(getContext()) * 8).intValue();
        // Replaces any end padding from XML, so the hit test in onTouchEvent can rely on this
        // value.
        setPaddingRelative(getPaddingStart(), getPaddingTop(), padding, getPaddingBottom());
        // Starts hidden even if XML supplied text; it appears after focus arrives with non-empty
        // text.
        setClearIconVisible(false);
        initEvent();
    }

    /**
     * 初始化事件
     * 1.设置焦点改变的监听
     * 2.设置文字改变的监听
     */
    private void initEvent() {
        //设置焦点改变监听，焦点改变时要判断文本框 内是否有内容，来决定是否显示删除按钮
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听事件
        addTextChangedListener(this);
    }

    /**
     * 重写onTouchEvent，
     * 当输入框右侧显示清除图标时：
     * 判断如果触摸点在清除图标的区域上时，清空输入框；
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only finger-up counts, so one tap clears once. The event still goes to super for focus
        // and cursor handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit band runs from padding pixels left of the icon to the view's right edge.
                // Example: width 600, paddingRight 24, icon 48, no drawable padding gives
                // totalPaddingRight 72, so x must lie in (504, 600).
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight() - padding)) && (event.getX() < (getWidth() - getPaddingRight() + padding));
                if (isInnerWidth) {
                    // Clearing fires onTextChanged with length 0, which hides the icon again when
                    // focused.
                    setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 当输入框焦点发生改变时，根据改变状态判断是否需要显示图标
     *
     * @param v
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // Regaining focus restores the icon only if text is already present.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为其设置图标
     *
     * @param visible true:显示；false:不显示图标
     */
    protected void setClearIconVisible(boolean visible) {
        // The left icon comes from the stored start icon. Top and bottom are read back so they
        // survive the swap.
        Drawable rightDrawable = visible ? mClearDrawable : null;
        setCompoundDrawables(mLeftDrawable, getCompoundDrawablesRelative()[1],
                rightDrawable, getCompoundDrawablesRelative()[3]);
    }

    /**
     * 实现TextWatcher中的方法
     * 监听文本改变
     *
     * @param s
     * @param start
     * @param before
     * @param count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignored while unfocused, so text set from code on an unfocused field leaves the icon
        // hidden.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Five cycles packed into the one-second duration of shakeAnimation.
     */
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }


    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下?图片晃动的频率
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation;
        //x+10相对于 自身x+10 图片晃动的幅度 移动频率然后晃动幅度
        translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
