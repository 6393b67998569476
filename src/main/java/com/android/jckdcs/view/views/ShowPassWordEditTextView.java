/*
 * Switches a password field between masked and plain text when a finger lifts over the icon in its
 * right drawable slot. init installs a default listener that flips showPassword and swaps the
 * transformation method. onTouchEvent hit-tests the icon and calls whatever listener is currently
 * set, so a listener passed to setPasswordShowAndHideIconListener replaces the built-in toggle.
 * The TextWatcher methods are empty. A horizontal shake animation is also offered.
 */
package com.android.jckdcs.view.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带密码显示和隐藏切换图标的 输入框，支持晃动动画
 */
public class ShowPassWordEditTextView extends AppCompatEditText implements TextWatcher {
    /**
     * Holds the action run on an icon tap; init sets a default, and the setter overwrites it.
     */
    private passwordShowAndHideListener mPasswordShowAndHideListener;
    /**
     * False assumes the field starts masked. Field initializers run before init, so the first tap
     * sets true and shows plain text.
     */
    private boolean showPassword = false;//当前输入框是否展示明文密码

    public ShowPassWordEditTextView(Context context) {
        super(context, null);
        init();
    }

    public ShowPassWordEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        init();
    }

    public ShowPassWordEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 初始化方法
     * 设置密码明文和密文切换的图标点击监听
     */
    private void init() {
        //自定监听类为输入框设置密码明文和密文来回显示的图标点击事件
        setPasswordShowAndHideIconListener(new passwordShowAndHideListener() {
            @Override
            public void passwordShowAndHideIconClick(View view) {
                // The flag is flipped first, so the branch below applies the new state.
                showPassword = !showPassword;
                // HideReturnsTransformationMethod shows the characters;
                // PasswordTransformationMethod masks them.
                if (showPassword) {
                    //如果可见则切换至明文
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //如果不可见则切换至隐藏密码
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

    }

    /**
     * 重写onTouchEvent，
     * 当输入框右侧有图标时：
     * 判断如果触摸点在该图标的区域上时，切换密码的显示与隐藏；
     */

    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only on finger-up and only when a right icon exists, typically one set in XML.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                //触摸点在图标上
                boolean showOrHidePasswordIconPaddingClick = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
                if (showOrHidePasswordIconPaddingClick) {
                    //自定监听类为输入框设置密码明文和密文来回显示的图标点击事件
                    mPasswordShowAndHideListener.passwordShowAndHideIconClick(this);
                }
            }
        }
        // The event is always passed on so focus and the cursor behave as in a normal field.
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setShakeAnimation() {
        // Five horizontal swings within one second.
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

    /**
     * 自定义改变点击事件 使密码可见性改变
     */
    public void setPasswordShowAndHideIconListener(passwordShowAndHideListener mPasswordShowAndHideListener) {
        this.mPasswordShowAndHideListener = mPasswordShowAndHideListener;
    }


    /**
     * 自定义 密码显示隐藏 监听类
     */
    public interface passwordShowAndHideListener {
        //密码可见性改变监听回调
        void passwordShowAndHideIconClick(View view);
    }
}
