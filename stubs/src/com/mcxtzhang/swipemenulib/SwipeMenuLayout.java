/*
 * Small replacement for SwipeDelMenuLayout (com.mcxtzhang.swipemenulib.SwipeMenuLayout), which is
 * not served: the root of a swipeable list row. The first child is the row's content and fills the
 * row; the further children are the menu (e.g. a delete button), laid out to the right of the
 * content, as tall as it when their height is match_parent. Dragging the row to the left reveals
 * the menu; on release it opens or closes (by distance and fling speed). While open, a tap on the
 * content closes it, a tap on a menu view is handed to that view and then closes it. Only one row
 * is open at a time. setSwipeEnable(false) closes the row and stops swiping.
 */
package com.mcxtzhang.swipemenulib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

public class SwipeMenuLayout extends ViewGroup {

    private static final int SETTLE_MILLIS = 250;

    /** The row whose menu is open, if any. */
    private static WeakReference<SwipeMenuLayout> openRow;

    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;

    private boolean swipeEnable = true;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /** The gesture started on the content of an open row: it closes the row instead of clicking. */
    private boolean closingTap;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
    }

    /** Turns swiping on or off; turning it off closes an open menu at once. */
    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            closeNow();
        }
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        View content = count > 0 ? getChildAt(0) : null;
        int contentWidth = 0;
        int contentHeight = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            contentWidth = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            contentHeight = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY),
                    lp.topMargin + lp.bottomMargin, lp.height);
            menu.measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth() + lp.rightMargin;
        }
        if (getScrollX() > menuWidth()) {
            scrollTo(menuWidth(), 0);
        }
    }

    /** Width of the menu children, i.e. how far the row scrolls when open. */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
                width += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
        }
        return width;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // The content of an open row is tapped: take the gesture to close the row.
                closingTap = getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
                return closingTap;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
                // A tap that went to a menu view of the open row: let it click, then close.
                if (!dragging && getScrollX() > 0) {
                    post(this::smoothClose);
                }
                endGesture();
                return false;
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has seen this DOWN and started the gesture; keep the rest.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                if (!dragging) {
                    checkDragStart(ev);
                }
                if (dragging) {
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev);
                if (dragging) {
                    settle();
                } else if (closingTap || getScrollX() > 0) {
                    smoothClose();
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (velocityTracker != null) {
            velocityTracker.clear();
        }
        trackVelocity(ev);
        SwipeMenuLayout open = openRow != null ? openRow.get() : null;
        if (open != null && open != this) {
            open.smoothClose();
        }
    }

    /** Starts a drag once the finger has moved further sideways than the slop, and more sideways than up or down. */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            closingTap = false;
            lastX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Opens or closes after a drag: a fling decides, otherwise whether more than half is shown. */
    private void settle() {
        float velocity = 0;
        if (velocityTracker != null) {
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            velocity = velocityTracker.getXVelocity();
        }
        if (velocity < -minFlingVelocity) {
            smoothExpand();
        } else if (velocity > minFlingVelocity) {
            smoothClose();
        } else if (getScrollX() * 2 > menuWidth()) {
            smoothExpand();
        } else {
            smoothClose();
        }
    }

    private void endGesture() {
        dragging = false;
        closingTap = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // ---- opening and closing ----

    private void smoothExpand() {
        SwipeMenuLayout open = openRow != null ? openRow.get() : null;
        if (open != null && open != this) {
            open.smoothClose();
        }
        openRow = new WeakReference<>(this);
        smoothScrollTo(menuWidth());
    }

    private void smoothClose() {
        forgetOpen();
        smoothScrollTo(0);
    }

    private void closeNow() {
        forgetOpen();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
    }

    private void forgetOpen() {
        if (openRow != null && openRow.get() == this) {
            openRow = null;
        }
    }

    private void smoothScrollTo(int x) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int from = getScrollX();
        if (from == x) {
            return;
        }
        scroller.startScroll(from, 0, x - from, 0, SETTLE_MILLIS);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        closeNow();
        super.onDetachedFromWindow();
    }
}
