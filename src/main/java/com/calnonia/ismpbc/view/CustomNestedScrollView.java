/*
 * Extends NestedScrollView so that each scroll change is classified as top, bottom or in between,
 * and reported to a single optional listener. The listener is called on every scroll change, not
 * only when the state changes, so it gets repeated calls while the view keeps scrolling. The
 * bottom test measures the first child, so the view expects exactly one content child.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class CustomNestedScrollView extends NestedScrollView {

    /**
     * Starts as "at top" because a fresh scroll view has scroll offset 0.
     */
    private boolean isAtTop = true;
    private boolean isAtBottom = false;

    private ScrollStateListener scrollListener;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fires exactly one callback, by priority: top, then bottom, then scrolling. Nothing happens
     * when no listener is set.
     */
    private void notifyScrollState() {
        if (isAtTop) {
            if (scrollListener != null) {
                scrollListener.onTopReached();
            }
        } else if (isAtBottom) {
            if (scrollListener != null) {
                scrollListener.onBottomReached();
            }
        } else if (!isAtTop && !isAtBottom) {
            if (scrollListener != null) {
                scrollListener.onScrolling();
            }
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        System.out.println(this.getScrollY() + "=====");
        System.out.println(t + "=====t");
        System.out.println(this.getChildAt(0).getHeight() + "=====getChildAt(0).getHeight()");
        System.out.println(this.getScrollY() + this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() + "=====getScrollY()");
        // Top means scrollY is below 3. Bottom means scrollY plus the inner height (height minus
        // vertical padding) is greater than the child height minus 3. Example: child 1000, height
        // 400, no padding, scrollY 598 gives 998 > 997, so bottom.
        if (this.getScrollY() < 3) {
            // 有两个像素的误差值
            // 局部视图到达顶部
            isAtTop = true;
            isAtBottom = false;
        }else if (this.getScrollY() + this.getHeight() - this.getPaddingTop() - this.getPaddingBottom() > this.getChildAt(0).getHeight() - 3) {
            // 有两个像素的误差值
            // 局部视图到达底部
            isAtBottom = true;
            isAtTop = false;
        } else {
            isAtTop = false;
            isAtBottom = false;
        }
        notifyScrollState();
    }

    /**
     * Holds one listener. A later call replaces the earlier one, and passing null stops the
     * callbacks.
     */
    public void setScanScrollChangedListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    public interface ScrollStateListener {
        void onBottomReached();
        void onScrolling();
        void onTopReached();
    }
}
