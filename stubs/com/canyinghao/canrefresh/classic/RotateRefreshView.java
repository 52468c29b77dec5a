// Stand-in for CanRefresh's classic RotateRefreshView (com.canyinghao.canrefresh; the library is
// not served): the header of a CanRefreshLayout, a line of text for the pull, release and
// refreshing states.
package com.canyinghao.canrefresh.classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class RotateRefreshView extends FrameLayout {
    private final TextView textView;
    private String pullText = "";
    private String releaseText = "";
    private String refreshingText = "";

    public RotateRefreshView(Context context) {
        this(context, null);
    }

    public RotateRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a line of text in this stub; CanRefresh's RotateRefreshView also shows an image
        // that rotates while pulling and refreshing.
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTexts(String pullText, String releaseText, String refreshingText) {
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.refreshingText = refreshingText;
        textView.setText(pullText);
    }

    public void onPrepare() {
        textView.setText(pullText);
    }

    public void onRelease() {
        textView.setText(releaseText);
    }

    public void onRefreshing() {
        textView.setText(refreshingText);
    }
}
