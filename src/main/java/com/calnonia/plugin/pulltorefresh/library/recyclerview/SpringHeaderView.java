/*
 * Shows the pull state of a SpringView edge as a hidden spinner and one line of text, switched by
 * the DragHandler calls SpringView makes: onLimitDes when the pull crosses the limit, onStartAnim
 * when the refresh or load starts, onFinishAnim when it ends. The three text hooks hold the
 * wording, so SpringFooterView reuses all of this by overriding them.
 */
package com.calnonia.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Header of a SpringView: a spinner and a line of text telling what releasing will do.
 */
public class SpringHeaderView extends LinearLayout implements SpringView.DragHandler {

    protected final TextView textView;
    protected final ProgressBar progressBar;

    public SpringHeaderView(Context context) {
        this(context, null);
    }

    public SpringHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 56 dp in pixels, e.g. 168 px at density 3; as the minimum height it sets the height
        // SpringView measures, which becomes the default pull limit.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        progressBar = new ProgressBar(context);
        // The spinner is a square half that height, 84 px in the example above.
        int size = height / 2;
        addView(progressBar, new LayoutParams(size, size));
        // GONE takes no space, so at rest only the text is centred.
        progressBar.setVisibility(View.GONE);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xff999999);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are set and must not depend on them.
        textView.setText(idleText());
    }

    protected String idleText() {
        return "下拉刷新";
    }

    protected String releaseText() {
        return "松开刷新";
    }

    protected String workingText() {
        return "正在刷新...";
    }

    @Override
    public void onLimitDes(View rootView, boolean overLimit) {
        textView.setText(overLimit ? releaseText() : idleText());
    }

    /**
     * The pull distance is ignored; only crossing the limit changes the text.
     */
    @Override
    public void onDropAnim(View rootView, int dy) {
    }

    @Override
    public void onStartAnim() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(workingText());
    }

    @Override
    public void onFinishAnim() {
        progressBar.setVisibility(View.GONE);
        textView.setText(idleText());
    }
}
