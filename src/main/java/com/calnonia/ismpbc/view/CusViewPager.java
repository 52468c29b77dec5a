/*
 * A ViewPager whose swipe paging can be switched off with setScanScroll(false): both touch hooks
 * then return false, so the pager neither intercepts nor consumes touches and they fall through to
 * other views. Swiping is on by default, the over-scroll effect is disabled, and setCurrentItem
 * still changes pages either way.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CusViewPager extends ViewPager {

    //是否允许滑动
    private boolean scanScrollEnabled = true;

    public CusViewPager(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning false lets child views keep every touch.
        if (scanScrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returning false reports the touch as not consumed, so no drag starts.
        if (scanScrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Read on each touch event, so a change applies from the next event on.
     */
    public void setScanScroll(boolean canScanScroll) {
        this.scanScrollEnabled = canScanScroll;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }
}
