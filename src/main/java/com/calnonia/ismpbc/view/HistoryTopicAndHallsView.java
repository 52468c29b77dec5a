/*
 * Shows one historical topic's text above a list of its halls, where each row shows logos, name,
 * counts and end time and opens that hall when tapped. setData must run before rows can work,
 * because the row click handler reads the stored topic for its id. Subclasses can swap the layout
 * through getInflateLayout and react after data is applied through onDataSet.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.AbsViewHolderAdapter;
import com.calnonia.core.widget.adapter.BaseViewHodler;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Hall;
import com.calnonia.ismpbc.model.HistoryTopicAndHalls;
import com.calnonia.ismpbc.presenter.JoinAndQuitHomePresenter;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

/**
 * 历史大厅话题和大厅列表
 */
public class HistoryTopicAndHallsView extends LinearLayout {
    private TextView topicView;
    protected ListView listView;
    private HallAdapter adapter;
    private ArrayList<Hall> hallList = new ArrayList<>();
    protected HistoryTopicAndHalls historyTopicAndHalls;
    private Context context;

    public HistoryTopicAndHallsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // getInflateLayout is called from the constructor, so an override runs before the
        // subclass's own fields are initialized.
        LayoutInflater.from(context).inflate(getInflateLayout(), this);
        topicView = (TextView) findViewById(R.id.topic);
        listView = (ListView) findViewById(R.id.list);
        this.context = context;
    }

    private synchronized void loadRoomIcons(Hall item, final MultiLogoView logosView, boolean immediately) {
        // 大厅图标以逗号分隔
        String roomIcon = item.getRoomIcon();
        // A null or empty icon string clears the logos view.
        if (TextUtils.isEmpty(roomIcon)) {
            logosView.setImage(null);
        } else {
            ArrayList iconList = new ArrayList<>();
            // For "a,b" two URLs are produced; String.split drops trailing empty pieces but keeps
            // empty ones between commas.
            String[] arr = roomIcon.split(",");
            for (int i = 0; i < arr.length; i++) {
                iconList.add(ImageUrlUtil.toImageUrl(arr[i]));
            }
            // The collected URLs are passed as an array in the order they appeared in the string.
            logosView.setImage((String[]) iconList.toArray(new String[0]));
        }
    }

    public HistoryTopicAndHallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryTopicAndHallsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HistoryTopicAndHalls getHistoryTopicAndHalls() {
        return historyTopicAndHalls;
    }

    public void setData(final HistoryTopicAndHalls historyTopicAndHalls) {
        this.historyTopicAndHalls = historyTopicAndHalls;
        // Each call builds a new adapter and reattaches it, then refills hallList from getRoomList
        // and notifies the adapter so the rows match the new topic.
        adapter = new HallAdapter(context);
        adapter.setData(hallList);
        listView.setAdapter(adapter);
        hallList.clear();
        hallList.addAll(this.historyTopicAndHalls.getRoomList());
        adapter.notifyDataSetChanged();
        topicView.setText(this.historyTopicAndHalls.getContent());
        // Hook called last, after the list and topic text are set.
        onDataSet();
    }

    protected void onDataSet() {
    }

    protected int getInflateLayout() {
        return R.layout.layout_history_topic_and_halls;
    }

    private class HallAdapter extends AbsViewHolderAdapter<Hall> {
        public HallAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_history_topic_inner_rooms;
        }

        @Override
        public void convert(BaseViewHodler hodler, final Hall hall) {
            MultiLogoView logosView = (MultiLogoView) hodler.getView(R.id.logos);
            TextView nameView = (TextView) hodler.getView(R.id.hall_name);
            TextView commentCountView = (TextView) hodler.getView(R.id.comment_count);
            TextView watchCountView = (TextView) hodler.getView(R.id.watch_count);
            TextView endTimeView = (TextView) hodler.getView(R.id.end_time);
            View rootView = hodler.getView(R.id.root);
            View lineView = hodler.getView(R.id.line);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both calls read historyTopicAndHalls at tap time, so they use the topic from
                    // the most recent setData. The hall screen is opened on whatever activity is
                    // on top of ActivityStack, which must be a BaseActivity for the cast to
                    // succeed.
                    AldeRioApi.enterHistoryHall(hall.getId(), historyTopicAndHalls.getId(), null);
                    JoinAndQuitHomePresenter.enterHallHome((BaseActivity) ActivityStack.getInstance().top(),
                            hall, historyTopicAndHalls.getId(),hall.getImCount());
                }
            });
            loadRoomIcons(hall, logosView, true);
            nameView.setText(hall.getName());
            // Counts are turned into text by concatenation, since passing an int to setText would
            // be treated as a resource id.
            commentCountView.setText(hall.getImCount() + "");
            watchCountView.setText(hall.getSeeCount() + "");
            endTimeView.setText(String.format("结束时间：%s", DateUtil.formatDayOrTimeFromMillis(hall.getEndTime())));
            // The divider is hidden only on the last row: with three halls, the row at position 2
            // has no line.
            if (hodler.getPosition() == getCount() - 1) {
                lineView.setVisibility(GONE);
            } else {
                lineView.setVisibility(VISIBLE);
            }
        }
    }
}
