/*
 * Lays out three bars (blue, middle and red) whose heights are fractions of this view's height
 * minus paddingTop. setPercents stores the fractions and applies them at once only when the view
 * already has a height; otherwise onLayout applies them after layout. The height changes are
 * posted to the blue bar, so they run after the current layout pass.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.calnonia.ismpbc.R;

public class CusScoreTriRectBar extends FrameLayout {
    private View redBar, blueBar, middleBar;
    private float bluePercent, redPercent, middlePercent;
    private int paddingTop = 0;

    public CusScoreTriRectBar(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_score_tri_rect_bar, this);
        blueBar = findViewById(R.id.blue_bar);
        redBar = findViewById(R.id.red_bar);
        middleBar = findViewById(R.id.middle_bar);
    }

    private void updateBarHeights() {
        // The space is captured when the update is posted. Example: height 200, paddingTop 20,
        // bluePercent 0.5 gives a blue bar of 90px.
        final int barSpace = getHeight() - paddingTop;
        blueBar.post(new Runnable() {
            @Override
            public void run() {
                // Each bar is at least 5px, so a zero fraction still shows a sliver. requestLayout
                // runs only when the height changes; because onLayout calls this method again, an
                // unchanged height ends the cycle.
                if (blueBar.getLayoutParams().height != Math.max(5, (int) (barSpace * bluePercent))) {
                    blueBar.getLayoutParams().height = Math.max(5, (int) (barSpace * bluePercent));
                    blueBar.requestLayout();
                }

                if (redBar.getLayoutParams().height != Math.max(5, (int) (barSpace * redPercent))) {
                    redBar.getLayoutParams().height = Math.max(5, (int) (barSpace * redPercent));
                    redBar.requestLayout();
                }

                if (middleBar.getLayoutParams().height != Math.max(5, (int) (barSpace * middlePercent))) {
                    middleBar.getLayoutParams().height = Math.max(5, (int) (barSpace * middlePercent));
                    middleBar.requestLayout();
                }
            }
        });


    }

    public void setPercents(float blue, float middle, float red) {
        this.bluePercent = blue;
        this.redPercent = red;
        this.middlePercent = middle;

        // Before the first layout the height is 0, so the stored fractions wait for onLayout.
        if (getHeight() == 0) {
            return;
        }
        updateBarHeights();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBarHeights();
    }

    /**
     * Takes effect on the next updateBarHeights, which runs at the next layout or setPercents.
     */
    public void setPaddingTop(int padding) {
        this.paddingTop = padding;
    }

    public CusScoreTriRectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusScoreTriRectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
