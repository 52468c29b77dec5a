/*
 * Draws one evenly weighted label for each ROW_LABELS entry and marks the one at selectedIndex. A
 * tap goes through selectDepth, which repaints the labels and reports the SeekType whose ordinal
 * equals the tapped index. Tapping the last label, 自选, also opens a popup whose items report the
 * limits ALL to LESS_THAN_3 through onSelectPopupType. setCurrentCounts adds a count to the
 * selected label. toSeekType and toIndex convert between the enum and list page indexes.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of relation depths that filter a list of rmsgs: follow, depth 1 to 5, and a manual choice
 * whose popup offers all, or within 5, 4 or 3 degrees. The page index of the lists is the ordinal
 * of the row's types, so the row's types come first in the enum, in row order.
 */
public class CusPersonRelationDepthSelector extends LinearLayout {

    /**
     * Ordinals 0–6 match the ROW_LABELS indexes. The popup types, ordinals 7–10, come after them,
     * so they never clash with a row index. Reordering the constants would break toSeekType,
     * selectDepth and toIndex.
     */
    public enum SeekType {
        FOLLOW, DEPTH_1, DEPTH_2, DEPTH_3, DEPTH_4, DEPTH_5, MANUAL_SELECT,
        ALL, LESS_THAN_5, LESS_THAN_4, LESS_THAN_3
    }

    public interface SeekTypeChangeListener {
        void onSeekTypeChanged(SeekType type);

        void onSelectPopupType(SeekType type);
    }

    private static final String[] ROW_LABELS = {"关注", "1度", "2度", "3度", "4度", "5度", "自选"};
    /**
     * POPUP_TYPES and POPUP_LABELS are parallel arrays of the same length; index i of one goes
     * with index i of the other.
     */
    private static final SeekType[] POPUP_TYPES = {SeekType.ALL, SeekType.LESS_THAN_5, SeekType.LESS_THAN_4, SeekType.LESS_THAN_3};
    private static final String[] POPUP_LABELS = {"全部", "5度以内", "4度以内", "3度以内"};

    private final ArrayList<TextView> labels = new ArrayList<TextView>();
    private PopupWindow popup;
    private SeekTypeChangeListener listener;
    private int selectedIndex = 0;
    /**
     * 0 means no count is shown.
     */
    private int currentCount;

    public CusPersonRelationDepthSelector(Context context) {
        super(context);
        init();
    }

    public CusPersonRelationDepthSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * For a popup type this returns 7–10, which is outside the row, so selectDepth ignores it.
     */
    public static int toIndex(SeekType type) {
        return type.ordinal();
    }

    /**
     * The type of a list request: requestType is the page index; on the manual page symbol tells
     * the depth limit (0 all, else 5, 4 or 3). Null for an unknown request type.
     */
    public static SeekType toSeekType(int requestType, int symbol) {
        // On the manual page the symbol chooses the limit: (6, 4) gives LESS_THAN_4, and (6, 7) or
        // (6, 0) gives ALL.
        if (requestType == SeekType.MANUAL_SELECT.ordinal()) {
            switch (symbol) {
                case 5:
                    return SeekType.LESS_THAN_5;
                case 4:
                    return SeekType.LESS_THAN_4;
                case 3:
                    return SeekType.LESS_THAN_3;
                default:
                    return SeekType.ALL;
            }
        }
        // Other pages map straight to the row's type: (2, anything) gives DEPTH_2, while 7 or -1
        // gives null.
        if (requestType >= 0 && requestType < SeekType.MANUAL_SELECT.ordinal()) {
            return SeekType.values()[requestType];
        }
        return null;
    }

    private void init() {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < ROW_LABELS.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(ROW_LABELS[i]);
            label.setGravity(Gravity.CENTER);
            final int index = i;
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup opens first; selectDepth then marks 自选 and reports MANUAL_SELECT.
                    // The chosen limit arrives later, through onSelectPopupType.
                    if (index == SeekType.MANUAL_SELECT.ordinal()) {
                        showPopup(v);
                    }
                    selectDepth(index, true, true);
                }
            });
            // Width 0 with weight 1 gives each label an equal share of the row.
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            labels.add(label);
        }
        refreshLabels();
    }

    private void refreshLabels() {
        for (int i = 0; i < labels.size(); i++) {
            labels.get(i).setSelected(i == selectedIndex);
            labels.get(i).setTextColor(i == selectedIndex ? 0xFF3C8CFF : 0xFF333333);
        }
        // The count goes on the selected label only: with selectedIndex 2 and count 15 it reads
        // "2度(15)".
        if (currentCount > 0 && selectedIndex < labels.size()) {
            labels.get(selectedIndex).setText(ROW_LABELS[selectedIndex] + "(" + currentCount + ")");
        }
    }

    /**
     * Marks the depth at index as chosen; tells the listener when notify is set.
     */
    public void selectDepth(int index, boolean notify, boolean changeView) {
        // An index outside the row is ignored and nothing is reported.
        if (index < 0 || index >= ROW_LABELS.length) {
            return;
        }
        // The old label's plain text is put back before the index moves, so its count does not
        // stay behind. With changeView false only the index changes, and the labels repaint on a
        // later refresh.
        if (changeView && selectedIndex < labels.size()) {
            labels.get(selectedIndex).setText(ROW_LABELS[selectedIndex]);
        }
        selectedIndex = index;
        if (changeView) {
            refreshLabels();
        }
        if (notify && listener != null) {
            listener.onSeekTypeChanged(SeekType.values()[index]);
        }
    }

    public void setCurrentCounts(int count) {
        currentCount = count;
        // The plain text is restored before refreshLabels appends the count again, so the count is
        // not added twice; a count of 0 leaves the plain label.
        if (selectedIndex < labels.size()) {
            labels.get(selectedIndex).setText(ROW_LABELS[selectedIndex]);
        }
        refreshLabels();
    }

    public void setOnSeekTypeChangeListener(SeekTypeChangeListener listener) {
        this.listener = listener;
    }

    private void showPopup(View anchor) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < POPUP_TYPES.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(POPUP_LABELS[i]);
            int pad = (int) (10 * getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            final SeekType type = POPUP_TYPES[i];
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs.
                    dismissPopup();
                    if (listener != null) {
                        listener.onSelectPopupType(type);
                    }
                }
            });
            list.addView(item);
        }
        // A new focusable popup is built on each tap; the field keeps the latest one, which is
        // what dismissPopup closes.
        popup = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(anchor);
    }

    /**
     * Closes the manual-choice popup; true when it was open.
     */
    public boolean dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }
}
