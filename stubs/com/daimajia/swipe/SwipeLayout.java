/*
 * Stand-in for SwipeLayout of daimajia's AndroidSwipeLayout (com.daimajia.swipe:library), which no
 * registry here serves. Own code with only what this app uses: the first child is the bottom view,
 * kept against the right edge; the last child is the surface. Dragging the surface to the left
 * reveals the bottom view; on release it snaps open or shut.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private boolean swipeEnabled = true;
    private boolean dragging = false;
    private float downX, downY, startOffset;
    private final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (!enabled) close();
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Moves the surface at once; the library's open() animates it by default.
     */
    public void open() {
        setOffset(-bottomWidth());
    }

    /**
     * Also without animation, unlike the library's close().
     */
    public void close() {
        setOffset(0);
    }

    public boolean isOpen() {
        View surface = surface();
        return surface != null && bottomWidth() > 0 && surface.getTranslationX() <= -bottomWidth();
    }

    private View surface() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int bottomWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void setOffset(float x) {
        View surface = surface();
        if (surface != null) surface.setTranslationX(Math.max(-bottomWidth(), Math.min(0, x)));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            View back = getChildAt(0);
            int r = right - left - getPaddingRight();
            back.layout(r - back.getMeasuredWidth(), back.getTop(), r, back.getBottom());
        }
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) setOffset(startOffset + dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (-surface().getTranslationX() > bottomWidth() / 2f) open(); else close();
                    dragging = false;
                    return true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) return super.onInterceptTouchEvent(ev);
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || surface() == null) return super.onTouchEvent(ev);
        boolean wasDragging = dragging;
        if (track(ev) || wasDragging) {
            if (!wasDragging) {
                // the drag took over a touch that may have pressed this row: cancel the press
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        super.onTouchEvent(ev);
        return true;
    }
}
