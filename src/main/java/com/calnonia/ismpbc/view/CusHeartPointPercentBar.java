/*
 * Draws a 0–100 percent bar with a floating percentage flag and a fixed 20% marker.
 * setCurPercentInt clamps the value, updateViews sets the label, progress and marker-line colour,
 * and refreshProgress repositions the flag once the bar has a size. onLayout caches the bar's
 * width and height on each pass and, on the first pass only, places the 20% marker and the flag.
 * Tapping the marker opens a tips dialog showing the current value and logs an analytics event.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;
import com.calnonia.util.DimenUtils;
import analytics.Analytics;

public class CusHeartPointPercentBar extends LinearLayout {
    /**
     * Always within 0–100 once set through setCurPercentInt; it is read by the layout, colour and
     * click code.
     */
    private int curPercent = 0;
    private int barWidth;
    private int barHeight;
    private TextView percentFloatText;
    private MyHeartPointProgressBar progressBar;
    private com.calnonia.util.ColorGradient gradient;
    /**
     * Ensures onLayout places the 20% marker only once; later layout passes only refresh the
     * cached sizes.
     */
    private boolean firstLayout = true;
    private View percentFlagFrame;
    private View flag20LineView;
    private View flag20View;

    public CusHeartPointPercentBar(Context context) {
        super(context);
        new Handler();
        init();
    }

    public CusHeartPointPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        init();
    }

    public CusHeartPointPercentBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Handler();
        init();
    }

    private void updateViews() {
        percentFloatText.setText(curPercent + "%");
        progressBar.setProgress(curPercent);
        progressBar.refresh();
        // Below 20 the marker line gets a fixed colour. Otherwise the gradient position is 0.2
        // divided by the fraction: 40 gives 0.5, 20 gives 1.0 and 100 gives 0.2.
        if (curPercent < 20) {
            flag20LineView.setBackgroundColor(0xFFDFDFDF);
        } else {
            flag20LineView.setBackgroundColor(gradient.getColor(0.2f / (curPercent / 100f)));
        }
    }

    private void init() {
        gradient = new com.calnonia.util.ColorGradient(0xFFFF6363, 0xFFFF0000);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_heart_point_percent_bar, this);
        progressBar = (MyHeartPointProgressBar) findViewById(R.id.progress_bar);
        ImageView percentFlagImageView = (ImageView) findViewById(R.id.percent_flag);
        percentFlagFrame = findViewById(R.id.percent_flag_frame);
        percentFloatText = (TextView) findViewById(R.id.percent_float_txt);
        flag20View = findViewById(R.id.img_20percent_flag);
        flag20LineView = findViewById(R.id.img_20percent_flag_line);
        flag20View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // curPercent is read when the marker is tapped, so the dialog shows the value at
                // that moment.
                HeartPointTipsDialog dialog = new HeartPointTipsDialog(getContext(), String.format("亲密度值%d", curPercent) + "%",
                        "当亲密度值达到20%的时候 ，可加为好友，进行私信沟通");
                dialog.show();
                Analytics.getInstance().onEvent("clk_friend_than20");
            }
        });
    }

    private void updateFlagPosition() {
        // Puts the flag at the bar's percent position, shifted left by 17dp and right by up to
        // 10px, a shift that shrinks as the value grows. For example, width 400, value 50 and
        // density 1 give 200 - 17 + 5 = 188.
        int moveX = (int) ((barWidth * (float) curPercent / 100f) - DimenUtils.dip2px(getContext(), 17.0F))
                + (int) ((1 - curPercent / 100f) * 10);
        DimenUtils.dip2px(getContext(), 25.0F);
        percentFlagFrame.setTranslationX(moveX);
    }

    public void refreshProgress() {
        // Skipped until the bar has been laid out, since both sizes are 0 before that; the first
        // onLayout then places the flag itself.
        if (barWidth > 0 && barHeight > 0) {
            updateFlagPosition();
            progressBar.setProgress(curPercent);
            progressBar.refresh();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        barWidth = progressBar.getWidth();
        barHeight = progressBar.getHeight();
        if (firstLayout) {
            firstLayout = false;
            // Places the marker at 20% of the width less 7dp; width 400 at density 1 gives 80 - 7
            // = 73.
            int v20X = (int) (barWidth * 0.2f - DimenUtils.dip2px(getContext(), 7.0F));
            flag20View.setTranslationX(v20X);
            updateFlagPosition();
        }
    }

    public void setCurPercentInt(int curPercent) {
        // Out-of-range input is clamped before any view is updated, so 150 becomes 100 and -5
        // becomes 0.
        if (curPercent < 0) {
            curPercent = 0;
        } else if (curPercent > 100) {
            curPercent = 100;
        }
        this.curPercent = curPercent;
        updateViews();
        refreshProgress();
    }

    public void setShow20percentFlag(boolean isShow) {

    }
}
