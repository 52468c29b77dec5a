package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ClipDrawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One option of a vote: a check box with the option's text, or after voting the option with a
 * bar of its share of the votes.
 */
public class SingleChooseView extends LinearLayout {

    private final int choiceType;
    private final CheckBox cb;
    private final TextView tvTitle;
    private final FrameLayout resultFrame;
    private final TextView resultView;

    public SingleChooseView(Context context, int choiceType) {
        super(context);
        this.choiceType = choiceType;
        setOrientation(VERTICAL);
        cb = new CheckBox(context);
        addView(cb);
        tvTitle = new TextView(context);
        addView(tvTitle);
        resultFrame = new FrameLayout(context);
        resultView = new TextView(context);
        resultFrame.addView(resultView);
        resultFrame.setVisibility(GONE);
        addView(resultFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public CheckBox getCb() {
        return cb;
    }

    public void setTvTitle(String title) {
        cb.setText(title);
        tvTitle.setVisibility(GONE);
    }

    /**
     * Shows the option as a result: a bar of the given colour filled to count of total votes.
     */
    public void setVoteResult(String option, int color, int count, int total) {
        cb.setVisibility(GONE);
        tvTitle.setVisibility(VISIBLE);
        tvTitle.setText(option);
        resultFrame.setVisibility(VISIBLE);
        ClipDrawable bar = new ClipDrawable(new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        bar.setLevel(total <= 0 ? 0 : Math.min(10000, count * 10000 / total));
        resultFrame.setBackground(bar);
        resultView.setText(count + "票");
    }

    public int getChoiceType() {
        return choiceType;
    }
}
