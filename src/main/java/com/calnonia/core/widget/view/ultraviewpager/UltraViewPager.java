/*
 * Wraps a ViewPager in a RelativeLayout and passes the common pager calls through to it. Its
 * measure pass can force the pager's height to the tallest of its attached page views.
 * setMultiScreen adds right padding after layout so that part of the next page shows. Clipping is
 * turned off on both the pager and the frame so that pages can draw beyond the pager's own bounds.
 */
package com.calnonia.core.widget.view.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager in a frame that can show several pages at once (a page takes a fraction of the
 * width) and can take the height of its current page.
 */
public class UltraViewPager extends RelativeLayout {

    /**
     * Built once in the constructor; it is the only view this frame adds itself.
     */
    private final ViewPager viewPager;
    /**
     * Read in the pager's onMeasure, so setAutoMeasureHeight has to request a new layout for a
     * change to take effect.
     */
    private boolean autoMeasureHeight;

    public UltraViewPager(Context context) {
        // Delegates, so every creation path runs the same pager setup.
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The anonymous subclass overrides only onMeasure, to apply the autoMeasureHeight rule.
        viewPager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (autoMeasureHeight) {
                    int height = 0;
                    // Each attached child, not only the current page, is measured with an
                    // unconstrained height, and the tallest is kept: pages of 300 and 420 pixels
                    // give 420.
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        height = Math.max(height, child.getMeasuredHeight());
                    }
                    // When there are no children or all measure 0, the height spec from the parent
                    // is kept unchanged.
                    if (height > 0) {
                        // EXACTLY makes the pager take that height even under the WRAP_CONTENT
                        // params it is added with.
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    }
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // Gives the pager a generated id, which ViewPager needs when a fragment adapter uses it as
        // its container.
        viewPager.setId(View.generateViewId());
        // With clipping off on both the pager and the frame, pages that slide into the padding set
        // by setMultiScreen stay visible.
        viewPager.setClipChildren(false);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    /** Every page takes this fraction of the width (1: one page on screen). */
    public void setMultiScreen(float ratio) {
        // Only ratios in (0, 1] are accepted; 0, negatives and values above 1 leave the padding
        // unchanged.
        if (ratio <= 0 || ratio > 1) {
            return;
        }
        final float pageRatio = ratio;
        // Posted so that it runs after layout, when getWidth returns the real width instead of 0.
        post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                // For a width of 1000 and a ratio of 0.8 the right padding is 200, so each page is
                // 800 wide and the next page shows in the last 200.
                int margin = (int) (width * (1 - pageRatio));
                viewPager.setPadding(0, 0, margin, 0);
                // Without this the padding would cut off the next page instead of showing it.
                viewPager.setClipToPadding(false);
            }
        });
    }

    public void setAutoMeasureHeight(boolean autoMeasureHeight) {
        this.autoMeasureHeight = autoMeasureHeight;
        // Forces a new measure pass, since the flag is read only inside onMeasure.
        requestLayout();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }
}
