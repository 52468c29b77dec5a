/*
 * Builds a filter bar in code: a tappable title line above a hidden panel that holds a row of four
 * period choices and a scrollable area list. Tapping the title opens or closes the panel, and the
 * first opening fetches the districts through RoomApi.getArea and appends them below the fixed 全国
 * row. Picking a period only moves the highlight and stores sortType. Picking an area stores it,
 * rewrites the title, closes the panel and hands sortType, areaCode and areaName to the
 * ConfirmCallback. The three choice fields are shared by the title, the highlight and the
 * callback.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnonia.ismpbc.model.FilterModel;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import http.RequestListener;
import com.calnonia.core.http.HTTPException;

/**
 * The filter bar of the person ranking: a title line showing the chosen ranking period and area;
 * a tap opens a panel to pick the period (1 total, 2 day, 3 week, 4 month) and the area (全国 or
 * one district of RoomApi.getArea). Choosing an area closes the panel and reports both through
 * ConfirmCallback.
 */
public class PersonRankSelectionView extends LinearLayout {

    public interface ConfirmCallback {
        void onConfirm(int sortType, String areaCode, String areaName);
    }

    private static final String[] SORT_NAMES = {"总榜", "日榜", "周榜", "月榜"};

    private final TextView titleText;
    private final LinearLayout panel;
    private final LinearLayout sortRow;
    private final LinearLayout areaList;
    private ConfirmCallback confirmCallback;
    /**
     * 1-based index into SORT_NAMES (1 总榜 … 4 月榜); refreshTitle subtracts 1, so it must stay
     * within 1..4.
     */
    private int sortType = 1;
    /**
     * The default matches the fixed 全国 row added in the constructor, which also has an empty code.
     */
    private String areaCode = "";
    private String areaName = "全国";
    /**
     * Set only when an answer carries ok and a data object, so a failed or rejected request leaves
     * it false and the next opening asks again.
     */
    private boolean areasLoaded;

    public PersonRankSelectionView(Context context) {
        this(context, null);
    }

    public PersonRankSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp in pixels, for example 24 px at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        titleText = new TextView(context);
        titleText.setPadding(pad, pad, pad, pad);
        addView(titleText);
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title works as a toggle: an open panel is closed, a closed one is shown and
                // may trigger the area load.
                if (panel.getVisibility() == VISIBLE) {
                    dismissIfShowing();
                } else {
                    show();
                }
            }
        });

        panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setVisibility(GONE);
        addView(panel);

        sortRow = new LinearLayout(context);
        sortRow.setOrientation(HORIZONTAL);
        panel.addView(sortRow);
        for (int i = 0; i < SORT_NAMES.length; i++) {
            // Types are 1-based: i = 0 gives type 1 (总榜), and i = 3 gives type 4 (月榜).
            final int type = i + 1;
            TextView item = new TextView(context);
            item.setText(SORT_NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the stored value and the highlight change here; the title and the
                    // callback pick up the new period when an area is chosen.
                    sortType = type;
                    refreshSortRow();
                }
            });
            // Width 0 with weight 1 splits the row evenly among the four items.
            sortRow.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        ScrollView scroll = new ScrollView(context);
        areaList = new LinearLayout(context);
        areaList.setOrientation(VERTICAL);
        scroll.addView(areaList);
        // The area list is capped at 300dp (600 px at density 2.0), so a long list scrolls inside
        // the panel.
        panel.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (300 * getResources().getDisplayMetrics().density)));
        // Fixed first row with an empty code; loaded districts are appended after it.
        addArea("全国", "");
        // Must run after the loop, because it walks the children of sortRow to set their colours.
        refreshSortRow();
        refreshTitle();
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        this.confirmCallback = callback;
    }

    /** Closes the panel; true when it was open (so a back press is used up). */
    public boolean dismissIfShowing() {
        // Returns false when already closed, so a caller handling back knows the press was not
        // used up.
        if (panel.getVisibility() != VISIBLE) {
            return false;
        }
        panel.setVisibility(GONE);
        return true;
    }

    private void show() {
        panel.setVisibility(VISIBLE);
        // The list is requested again on each opening until one answer has been accepted.
        if (!areasLoaded) {
            loadAreas();
        }
    }

    private void refreshTitle() {
        // For example, sortType 3 with area 全国 gives "周榜 · 全国 ▾".
        titleText.setText(SORT_NAMES[sortType - 1] + " · " + areaName + " ▾");
    }

    private void refreshSortRow() {
        // Child index i is 0-based and sortType is 1-based, so child i is highlighted when i + 1
        // equals sortType.
        for (int i = 0; i < sortRow.getChildCount(); i++) {
            ((TextView) sortRow.getChildAt(i)).setTextColor(i + 1 == sortType ? 0xFFC49B78 : 0xFF222222);
        }
    }

    /**
     * Each area becomes one row whose click copies this row's name and code into the shared
     * fields.
     */
    private void addArea(final String name, final String code) {
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                areaCode = code;
                areaName = name;
                // The title is updated and the panel closed before the callback, so the callback
                // sees the bar already showing the new choice.
                refreshTitle();
                dismissIfShowing();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm(sortType, areaCode, areaName);
                }
            }
        });
        areaList.addView(item);
    }

    /** The answer's data maps each region's name to its districts. */
    private void loadAreas() {
        RoomApi.getArea(new RequestListener() {
            @Override
            public void onSuccess(Object tag, String json) {
                try {
                    JSONObject root = new JSONObject(json);
                    // Without ok true and a data object nothing is added and areasLoaded stays
                    // false.
                    JSONObject data = root.optBoolean("ok") ? root.optJSONObject("data") : null;
                    if (data == null) return;
                    areasLoaded = true;
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        // Each key holds an array of districts; keys whose value is not an array
                        // are skipped.
                        JSONArray array = data.optJSONArray(keys.next());
                        if (array == null) continue;
                        for (int i = 0; i < array.length(); i++) {
                            // FilterModel.filterModelArea builds the entry from each district
                            // object, and its title and area code become the row.
                            FilterModel area = FilterModel.filterModelArea(array.getJSONObject(i));
                            addArea(area.getTitle(), area.getAreacode());
                        }
                    }
                } catch (Exception e) {
                    // Rows added before a parse error stay in the list, and areasLoaded is already
                    // true by then.
                    e.printStackTrace();
                }
            }

            // Nothing is shown on failure; areasLoaded stays false, so the next opening requests
            // again.
            @Override
            public void onFailure(Object tag, HTTPException e) {
            }
        });
    }
}
