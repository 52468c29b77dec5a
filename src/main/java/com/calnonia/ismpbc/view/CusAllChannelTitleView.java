/*
 * Builds one TextView title per channel in a horizontal row inside a scroll view. The titles' text
 * and colour follow two pieces of state: the selected index and a send count per channel. Taps and
 * selectChannel change the selection, and the server reply to setAccountId fills the counts. Each
 * change goes through refreshTitles, which rewrites every title, and titles are found by index in
 * the row, so the row's children must stay in channelIds order.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The row of channel titles above a person's channel pages, one per entry of channelIds (named by
 * WidgetUtil.getChannelName). A tap selects a title and reports its position; selectChannel moves
 * the selection when the pages are swiped. setAccountId loads how many posts the person sent in
 * each channel (rmsg/fetchChannelStatistics) and shows the count after the name.
 */
public class CusAllChannelTitleView extends HorizontalScrollView {

    public interface OnTitleClickListener {
        void onTitleSelected(int position);
    }

    /** The channels, in page order: moments, Q&A, rewards, links, votes, chat rooms. */
    public static final String[] channelIds = {"2", "9999", "9998", "3", "20", "-9999"};

    private final LinearLayout titleRow;
    /**
     * Uses the same indices as channelIds. Each count is 0 until statistics arrive, which shows
     * the name alone.
     */
    private final int[] sendCounts = new int[channelIds.length];
    private OnTitleClickListener onTitleClickListener;
    /**
     * Index into channelIds. It starts at 0, so the first title shows as selected before any call.
     */
    private int selected;
    private long accountId;

    public CusAllChannelTitleView(Context context) {
        this(context, null);
    }

    public CusAllChannelTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(titleRow);
        // 12 dp of padding on every side of each title.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < channelIds.length; i++) {
            final int position = i;
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, pad);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectChannel(position, true);
                }
            });
            titleRow.addView(title);
        }
        // Runs once here so the titles show their names before any count is known.
        refreshTitles();
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.onTitleClickListener = listener;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
        // Joins the ids with commas between them: 2,9999,9998,3,20,-9999.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < channelIds.length; i++) {
            ids.append(i == 0 ? "" : ",").append(channelIds[i]);
        }
        AldeRioApi.fetchChannelStatistics(accountId, ids.toString(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                JSONArray list = json == null ? null : json.optJSONArray("list");
                if (list == null) return;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject statistic = list.optJSONObject(i);
                    if (statistic == null) continue;
                    // The id is read as a number and turned back to text to match channelIds, so a
                    // number and a numeric string compare alike. A missing id gives 0, which
                    // matches no channel.
                    String channelId = String.valueOf(statistic.optLong("channelId"));
                    for (int c = 0; c < channelIds.length; c++) {
                        if (channelIds[c].equals(channelId)) {
                            sendCounts[c] = statistic.optInt("sendCount");
                        }
                    }
                }
                // Titles are rewritten once, after all entries are read. A reply without a list
                // returns earlier and changes nothing, and so does a failure.
                refreshTitles();
            }

            @Override
            public void onFailure(Object tag, String message) {
            }
        });
    }

    /** Marks a title as selected; fromUser also tells the listener so the pages follow. */
    public void selectChannel(int position, boolean fromUser) {
        // Out-of-range positions are ignored: nothing changes and the listener is not called.
        if (position < 0 || position >= channelIds.length) return;
        selected = position;
        refreshTitles();
        View title = titleRow.getChildAt(position);
        // Scrolls so the title is centred. With a 360 px wide view and a 100 px title starting at
        // 500 px, the target is 500 - 130 = 370; a target below 0 is clamped to 0.
        smoothScrollTo(Math.max(0, title.getLeft() - (getWidth() - title.getWidth()) / 2), 0);
        if (fromUser && onTitleClickListener != null) {
            onTitleClickListener.onTitleSelected(position);
        }
    }

    private void refreshTitles() {
        for (int i = 0; i < channelIds.length; i++) {
            TextView title = (TextView) titleRow.getChildAt(i);
            // Each id is parsed to a long for WidgetUtil.getChannelName; negative ids such as
            // -9999 parse as well.
            String name = WidgetUtil.getChannelName(Long.parseLong(channelIds[i]));
            // A count above 0 follows the name after a space, e.g. 5 posts gives the name and then
            // 5.
            title.setText(sendCounts[i] > 0 ? name + " " + sendCounts[i] : name);
            title.setTextColor(i == selected ? 0xFF222222 : 0xFF999999);
        }
    }
}
