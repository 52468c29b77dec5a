/*
 * Forwards every scroll change of the ScrollView to an optional listener, passing this view along
 * with the new and old offsets.
 */
package com.calnonia.ismpbc.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import listener.ScrollViewListener;

/**
 * ScrollView that reports its scroll position to a listener, so a title bar can fade with it.
 */
public class MyScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first so the view has finished scrolling before the listener reads it; with
        // no listener set, nothing else happens.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
