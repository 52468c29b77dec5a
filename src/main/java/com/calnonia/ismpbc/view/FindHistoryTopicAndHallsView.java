/*
 * Variant of HistoryTopicAndHallsView that supplies its own layout. When data is set, it shows the
 * home name, a status label for the state and a fold toggle for the inherited listView. The toggle
 * hides or shows the list together with a divider line, and the triangle icon follows the list's
 * visibility.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.ismpbc.R;

public class FindHistoryTopicAndHallsView extends HistoryTopicAndHallsView {
    private LinearLayout foldButton;
    private TextView titleView, statusView;
    private ImageView foldIcon;
    private View dividerLine;

    public FindHistoryTopicAndHallsView(Context context) {
        super(context);
    }

    /**
     * Points up while the list is visible and down while it is hidden or gone; it is re-run after
     * every toggle.
     */
    private void updateFoldIcon() {
        if (listView.getVisibility() == View.VISIBLE) {
            foldIcon.setImageResource(R.drawable.triangle_up);
        } else {
            foldIcon.setImageResource(R.drawable.triangle_down);
        }
    }

    /**
     * Views are looked up here rather than in a constructor. setOnClickListener replaces the
     * earlier listener, so repeated calls do not stack handlers.
     */
    @Override
    protected void onDataSet() {
        titleView = (TextView) findViewById(R.id.home_title);
        statusView = (TextView) findViewById(R.id.tv_status);
        foldIcon = (ImageView) findViewById(R.id.iv_fold);
        foldButton = (LinearLayout) findViewById(R.id.ll_fold);

        dividerLine = findViewById(R.id.line);

        titleView.setText(historyTopicAndHalls.getHome().getName());

        // Gray is set first so that a view reused after showing state 3 does not keep the red
        // background.
        statusView.setBackgroundResource(R.drawable.bg_btn_find_topic_gray);
        String statusText = "问答";
        // States 1 to 4 each get their own label, and only state 3 turns red; any other value
        // keeps the default label and gray.
        switch (historyTopicAndHalls.getState()) {
            case 1:
                statusText = "未开始";
                break;
            case 2:
                statusText = "即将开始";
                break;
            case 3:
                statusText = "问答中";
                statusView.setBackgroundResource(R.drawable.bg_btn_find_topic_red);
                break;
            case 4:
                statusText = "已结束";
                break;
        }
        statusView.setText(statusText);
        updateFoldIcon();

        foldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView.getVisibility() == View.VISIBLE) {
                    // GONE rather than INVISIBLE, so the folded list and the divider take no
                    // space.
                    listView.setVisibility(GONE);
                    dividerLine.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);

                }

                updateFoldIcon();
            }
        });
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_history_topic_and_halls_find;
    }

    public FindHistoryTopicAndHallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindHistoryTopicAndHallsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
