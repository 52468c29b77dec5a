/*
 * Draws eleven horizontal progress bars for reaction counts, grouped as five positive, one neutral
 * and five negative, plus a total line for each group. initViews collects the bars into a list in
 * a fixed order, and setCounts walks that list with a running index. The order of the findViewById
 * calls and the order of the blocks in setCounts must therefore stay in step. All bars share one
 * scale derived from the largest count, and each bar's color depends on whether its count is above
 * zero.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnonia.core.widget.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.calnonia.ismpbc.R;
import compat.ColorUtil;

import java.util.ArrayList;

public class CusCommentSupportDetailsView extends FrameLayout {
    /**
     * Filled once in initViews: positions 0 to 4 are the positive bars, 5 is the neutral one and 6
     * to 10 are the negative ones.
     */
    private ArrayList<TextRoundCornerProgressBar> bars = new ArrayList<>();
    private TextView positiveTotalView;
    private TextView middleTotalView;
    private TextView negativeTotalView;

    public CusCommentSupportDetailsView(Context context) {
        super(context);
        initViews();
    }

    public CusCommentSupportDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusCommentSupportDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_comment_support_details, this);
        TextRoundCornerProgressBar bar;
        bar = root.findViewById(R.id.comment_support_agree);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_like);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_support);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_believe);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_make_sense);
        bars.add(bar);

        bar = root.findViewById(R.id.comment_support_middle);
        bars.add(bar);

        bar = root.findViewById(R.id.comment_support_objection);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_hate);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_disagree);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_doubt);
        bars.add(bar);
        bar = root.findViewById(R.id.comment_support_bullshit);
        bars.add(bar);


        positiveTotalView = root.findViewById(R.id.positive_total_count);
        middleTotalView = root.findViewById(R.id.middle_total_count);
        negativeTotalView = root.findViewById(R.id.negative_total_count);
    }

    /**
     * Starts from 0, so with no arguments, or only negative values, it returns 0.
     */
    private int maxOf(int... values) {
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    /**
     * A zero count gives an empty bar, and any other count is lifted by inc times the gap to the
     * maximum; for example, num 20, max 30 and inc 0.13 give 20 + 10 × 0.13 = 21.3.
     */
    private float computeProgress(int num, int max, float inc) {
        if (num == 0) {
            return 0;
        } else {
            return num + (max - num) * inc;
        }
    }

    /**
     * Counts above zero get the group color with the flag set to true, while zero or negative
     * counts get grey with false.
     */
    private void applyBarColor(TextRoundCornerProgressBar bar, int grey, int color, int num) {
        if (num > 0) {
            bar.applyProgressColor(color, true);
        } else {
            bar.applyProgressColor(grey, false);
        }
    }

    /**
     * The parameter order differs from the bar order: here the negatives come first, then the
     * neutral count, then the positives, while the bars run positives, neutral, negatives.
     */
    public void setCounts(int objection,
                          int hate,
                          int disagree,
                          int doubt,
                          int bullshit,
                          int middle,
                          int agree,
                          int like,
                          int support,
                          int believe,
                          int make_sense
    ) {
        int max = maxOf(
                agree,
                like,
                support,
                believe,
                make_sense,
                middle,
                objection,
                hate,
                disagree,
                doubt,
                bullshit
        );

        // The scale is 1.5 times the largest count, truncated to int, with a floor of 10; for
        // example, a largest count of 4 gives 6, which is raised to 10, and a largest count of 21
        // gives 31.
        max = (int) Math.max(max * 1.5f, 10);

        // Group totals for the three summary lines; they are plain sums of the raw counts.
        int zheng = agree + like + support + believe + make_sense;
        int zhong = middle;
        int fan = objection + hate + disagree + doubt + bullshit;

        int grey = ColorUtil.getColor(getContext(), R.color.blackzi);
        int black = ColorUtil.getColor(getContext(), R.color.public_txt_color_666666);
        int red = ColorUtil.getColor(getContext(), R.color.public_bg_color_red_F75F7B);
        int blue = ColorUtil.getColor(getContext(), R.color.public_bg_color_blue_4A81F8);


        // Share of the headroom added to each non-zero bar; with a scale of 10, a count of 1 draws
        // at 1 + 9 × 0.13 = 2.17.
        float rate = 0.13f;

        TextRoundCornerProgressBar bar = null;

        // index advances once per block, so each block must match the bar at the same position in
        // initViews.
        int index = 0;
        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(agree, max, rate));
        bar.setTailText(agree + "人");
        applyBarColor(bar, grey, red, agree);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(like, max, rate));
        bar.setTailText(like + "人");
        applyBarColor(bar, grey, red, like);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(support, max, rate));
        bar.setTailText(support + "人");
        applyBarColor(bar, grey, red, support);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(believe, max, rate));
        bar.setTailText(believe + "人");
        applyBarColor(bar, grey, red, believe);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(make_sense, max, rate));
        bar.setTailText(make_sense + "人");
        applyBarColor(bar, grey, red, make_sense);


        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(middle, max, rate));
        bar.setTailText(middle + "人");
        // The neutral bar uses the color held in black rather than red or blue.
        applyBarColor(bar, grey, black, middle);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(objection, max, rate));
        bar.setTailText(objection + "人");
        applyBarColor(bar, grey, blue, objection);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(hate, max, rate));
        bar.setTailText(hate + "人");
        applyBarColor(bar, grey, blue, hate);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(disagree, max, rate));
        bar.setTailText(disagree + "人");
        applyBarColor(bar, grey, blue, disagree);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(doubt, max, rate));
        bar.setTailText(doubt + "人");
        bar.applyProgressColor(doubt > 0 ? blue : grey, doubt > 0);
        applyBarColor(bar, grey, blue, doubt);

        bar = bars.get(index++);
        bar.setMax(max);
        bar.setProgress(computeProgress(bullshit, max, rate));
        bar.setTailText(bullshit + "人");
        applyBarColor(bar, grey, blue, bullshit);

        // Secondary progress is set to the full scale, so every bar's secondary track spans the
        // whole scale in white.
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setSecondaryProgress(max);
            bars.get(i).setSecondaryProgressColor(Color.WHITE);
        }

        positiveTotalView.setText("正方评论共" + zheng + "人");
        middleTotalView.setText("中立共" + zhong + "人");
        negativeTotalView.setText("反方评论共" + fan + "人");
    }

    /**
     * Expects at least eleven entries in setCounts' parameter order, objection first and
     * make_sense last; a shorter list throws IndexOutOfBoundsException, and a null entry fails on
     * unboxing.
     */
    public void setData(ArrayList<Integer> data) {
        setCounts(
                data.get(0),
                data.get(1),
                data.get(2),
                data.get(3),
                data.get(4),
                data.get(5),
                data.get(6),
                data.get(7),
                data.get(8),
                data.get(9),
                data.get(10)
        );
    }
}
