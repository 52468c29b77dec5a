package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that moves a view above it (ScrollHideView) away while the page is scrolled down and
 * back when scrolled up, by the view's own threshold.
 */
public class MyWebView extends WebView {

    /** A view hidden by scrolling the page: it keeps where the scroll started and where it is. */
    public interface ScrollHideView {
        int getActionDownTop();

        int getCurTop();

        int getThresholdDistance();

        void setActionDownTop(int actionDownTop);

        void setCurTop(int curTop);

        /** Brings the view back in full. */
        void show();

        /** Moves the view away. */
        void hide();
    }

    private ScrollHideView scrollHideView;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollHideView(ScrollHideView scrollHideView) {
        this.scrollHideView = scrollHideView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollHideView == null) {
            return;
        }
        int threshold = scrollHideView.getThresholdDistance();
        int top = scrollHideView.getCurTop() - (t - oldt);
        top = Math.max(-threshold, Math.min(0, top));
        scrollHideView.setCurTop(top);
    }
}
