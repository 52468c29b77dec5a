/*
 * Shows a score as a two-colour progress bar with a marker bar on top, both inflated from one
 * layout. setScore stores the score and maps it to a fill percentage. onLayout applies the score
 * again, so a score set before the first layout still shows.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.account.BaseApplication;
import com.calnonia.ismpbc.R;
import com.calnonia.util.ScreenUtil;

public class CusDoubleScoreProgressBar extends FrameLayout {

    private MyDoubleColorProgressBar colorProgressBar;
    private CusScoreTriRectBar triRectBar;

    static {
        ScreenUtil.dp2px(BaseApplication.getInstance(), 30f);
        ScreenUtil.dp2px(BaseApplication.getInstance(), 10f);
    }

    public CusDoubleScoreProgressBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_cus_double_score_progress_bar, this);
        colorProgressBar = (MyDoubleColorProgressBar) findViewById(R.id.my_double_color_progress_bar);
        triRectBar = (CusScoreTriRectBar) findViewById(R.id.score_tri_rect);
        triRectBar.setPaddingTop(50);
    }

    private void updateProgress() {
        // Maps the range -5 to 5 onto 0 to 1: a score of 2.5 gives (2.5 + 5) / 10 = 0.75. Values
        // outside that range are passed on unclamped.
        float percent = (score - (-5)) / 10f;
        colorProgressBar.setPercent(percent);
    }

    /**
     * Values go straight to the marker bar, which does its own scaling against total.
     */
    public void setTriRectValues(float hp1, float hp2, float total) {
        triRectBar.setPercents(hp1, hp2, total);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateProgress();
    }

    private float score;

    //    -5.0 权益比例 0%   0.0 权益比例 50%   5.0权益比例 100%
    public void setScore(float score) {
        this.score = score;

        // Before the first layout the height is zero, so the update is left to onLayout.
        if (getHeight() == 0) {
            return;
        }

        updateProgress();
    }

    public CusDoubleScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusDoubleScoreProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
}
