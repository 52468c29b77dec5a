/*
 * A ScrollView that reports each scroll position change to one optional listener, after the base
 * class has handled it.
 */
package com.calnonia.ismpbc.view.dragview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PublishScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public PublishScrollView(Context context) {
        super(context);
    }

    public PublishScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling behaves as in a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Arguments are the new horizontal and vertical offsets, then the previous ones.
     */
    public interface ScrollViewListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

}
