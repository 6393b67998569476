/*
 * A stepper that holds a float value moved by gap between minNum and maxNum with minus and add
 * buttons. initView inflates one of three layouts picked by an XML attribute, wires the buttons,
 * and reads focusability, integer formatting, bounds and step from attributes. setNumText clamps
 * num, sets the enabled state of both icons, and writes the text. onClick refuses to step past a
 * bound, steps, redisplays, then notifies OnCounterListener with the new value. Nothing in this
 * class reads text typed into tvNum back into num.
 */
package com.android.jckdcs.view.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.jckdcs.R;

import java.text.DecimalFormat;

/**
 * 数字加减器 支持小数和整数
 */
public class TemplateNumView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts at 0 and is not clamped or shown until setNum or a button click runs setNumText.
     */
    private float num = 0;
    private float maxNum;
    private float minNum;
    /**
     * Replaced in initView by the gap attribute, whose default is 1.
     */
    private float gap = 0;
    private LinearLayout llMinus;
    private LinearLayout llAdd;
    private EditText tvNum;
    private ImageView tvMinus;
    private ImageView tvAdd;
    /**
     * When true, setNumText formats with df instead of String.valueOf.
     */
    private boolean isIntFormat = false;
    private OnCounterListener onCounterListener;
    /**
     * The pattern has no fraction digits and DecimalFormat rounds half-even by default, so 2.5
     * shows "2", 3.5 shows "4" and 2.6 shows "3".
     */
    private DecimalFormat df = new DecimalFormat("###");
    private Dialog dialog;

    public TemplateNumView(Context context) {
        this(context, null);
    }

    public TemplateNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The TypedArray is recycled at the end of initView.
        initView(context.obtainStyledAttributes(attrs, R.styleable.NumView, defStyleAttr, 0));
    }

    private void initView(TypedArray t) {

        // The default 3 matches no case, so both it and any unknown value keep the default layout.
        int layoutType = t.getInt(R.styleable.NumView_num_type, 3);

        int layout = R.layout.view_num_tool_template;
        switch (layoutType) {
            case 1:
                layout = R.layout.view_num_tool_template_left_right;
                break;
            case 2:
                layout = R.layout.view_num_tool_template_up_down;
                break;
        }
        // Inflating with this as root attaches the layout here; the ids below must exist in all
        // three layouts.
        View view = LayoutInflater.from(getContext()).inflate(layout, this);
        llMinus = (LinearLayout) view.findViewById(R.id.ll_minus);
        tvNum = (EditText) view.findViewById(R.id.tv_num);
        llAdd = (LinearLayout) view.findViewById(R.id.ll_add);
        tvMinus = (ImageView) view.findViewById(R.id.tv_minus);
        tvAdd = (ImageView) view.findViewById(R.id.tv_add);
        llMinus.setOnClickListener(this);
        llAdd.setOnClickListener(this);

        // Defaults to false, so the number field cannot take keyboard focus unless the attribute
        // enables it.
        boolean focusable = t.getBoolean(R.styleable.NumView_focus, false);
        tvNum.setFocusable(focusable);

        if(focusable){
            tvNum.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects all text on tap so typing replaces the whole value; an empty field
                    // is skipped.
                    if (!tvNum.getText().toString().isEmpty()) tvNum.setSelection(0, tvNum.getText().length());

                }
            });
        }

        isIntFormat = t.getBoolean(R.styleable.NumView_is_int, false);
        // These locals shadow the fields and both default to 0. With no attributes, max equals
        // min, every value clamps to 0 and both icons are disabled.
        float maxNum = t.getFloat(R.styleable.NumView_max_num, 0);
        float minNum = t.getFloat(R.styleable.NumView_min_num, 0);
        gap = t.getFloat(R.styleable.NumView_gap, 1);

        // The setters only assign, so the shown text is not refreshed until setNum runs.
        setMaxNum(maxNum);
        setMinNum(minNum);
        t.recycle();
    }

    public TextView getTvNum() {
        return tvNum;
    }

    /**
     * Goes through setNumText, so the stored value ends up clamped to the bounds.
     */
    public void setNum(float num) {
        this.num = num;
        setNumText();
    }

    /**
     * 只更新数值和加减按钮的可用状态，不刷新显示，也不限制范围
     */
    public void setNumWithoutDisplay(float num) {
        this.num = num;
        // Enables the icons by the same rules as setNumText, but stores num as given. Disabling an
        // icon does not stop clicks, since the click listeners sit on the containers and onClick
        // repeats the bound checks.
        if (num >= maxNum) {
            tvAdd.setEnabled(false);
            num = maxNum;
        } else {
            tvAdd.setEnabled(true);
        }

        if (num <= minNum) {
            tvMinus.setEnabled(false);
        } else {
            tvMinus.setEnabled(true);
        }
    }

    public float getNum() {
        return num;
    }

    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    public float getMaxNum() {
        return maxNum;
    }

    public void setMinNum(float minNum) {
        this.minNum = minNum;
    }

    public float getMinNum() {
        return minNum;
    }

    public void setOnCounterListener(OnCounterListener onCounterListener) {
        this.onCounterListener = onCounterListener;
    }

    public void setNumText() {
        // Max is checked before min, so if min exceeds max the value ends at min. Example: min 1,
        // max 10, num 12 gives 10 with add disabled.
        if (this.num >= maxNum) {
            this.num = maxNum;
            tvAdd.setEnabled(false);
        } else {
            tvAdd.setEnabled(true);
        }

        if (this.num <= minNum) {
            this.num = minNum;
            tvMinus.setEnabled(false);
        } else {
            tvMinus.setEnabled(true);
        }
        // In float mode, String.valueOf(2.0f) shows "2.0".
        if (isIntFormat) {
            tvNum.setText(df.format(this.num));
        } else {
            tvNum.setText(String.valueOf(this.num));
        }
    }

    /**
     * Turning editing off hides both buttons and forces the number visible, undoing any hiding by
     * setMinusVisible.
     */
    public void canChangeNum(boolean canChangeNum) {
        tvNum.setEnabled(canChangeNum);
        if (canChangeNum) {
            llMinus.setVisibility(VISIBLE);
            llAdd.setVisibility(VISIBLE);
        } else {
            tvNum.setVisibility(VISIBLE);
            llMinus.setVisibility(GONE);
            llAdd.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the number field and the minus container together.
     */
    public void setMinusVisible(int visible) {
        tvNum.setVisibility(visible);
        llMinus.setVisibility(visible);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add:
                // At the bound, nothing changes and no listener is called. A step can overshoot:
                // num 9.5, gap 1, max 10 gives 10.5, which setNumText clamps to 10 before onAdd
                // receives it.
                if (this.num >= maxNum) {
                    this.num = maxNum;
                    return;
                }
                this.num += gap;
                setNumText();
                if (onCounterListener != null) {
                    onCounterListener.onAdd(this.num);
                }
                break;
            case R.id.ll_minus:
                if (this.num <= minNum) {
                    this.num = minNum;
                    return;
                }
                // Same as the add case in reverse: the result is clamped to minNum before onMinus
                // sees it.
                this.num -= gap;
                setNumText();
                if (onCounterListener != null) {
                    onCounterListener.onMinus(this.num);
                }
                break;
        }
    }

    /**
     * 加减监听器
     */
    public interface OnCounterListener {
        /**
         * Receives the value after the step and clamping.
         */
        void onMinus(float num);

        void onAdd(float num);
    }

}
