package com.calnonia.core.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Labels (tags) laid out in rows that wrap at the layout's width. Labels can be clicked and
 * selected (one or many), appended by the user, and styled (text colours and backgrounds for the
 * normal and the selected state, text size, padding, spacing). Subclasses lay out their own
 * cells (AbsCustomView) with the same rows, items and selection.
 */
public class CustomLabelLayout extends ScrollView {

    /** One label: its text, its view and its state. */
    public static class LabelItem {
        public CharSequence text;
        public boolean needLongClickEdit;
        public TextView addLabelButton;
        public boolean isSelected;
        public View labelView;
        /** A locked label keeps its selection state. */
        public boolean locked;
        /** Set when a new layout found the label again and kept it. */
        public boolean reused;
        /** Added by appendLabel. */
        public boolean appended;

        public LabelItem(CharSequence text, boolean needLongClickEdit, TextView addLabelButton) {
            this.text = text;
            this.needLongClickEdit = needLongClickEdit;
            this.addLabelButton = addLabelButton;
        }

        public LabelItem(CharSequence text, boolean needLongClickEdit, TextView addLabelButton, View labelView) {
            this(text, needLongClickEdit, addLabelButton);
            this.labelView = labelView;
        }

        public CharSequence getBody() {
            return text == null ? "" : text;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /** Shows the text again in the label's view. */
        public void refresh() {
            if (labelView instanceof TextView) {
                ((TextView) labelView).setText(text);
            } else if (labelView instanceof AbsCustomView) {
                ((AbsCustomView) labelView).setContent(text);
            }
        }
    }

    /** Told about a click on a label. */
    public interface OuterBodyClickListener {
        void onItemClick(LabelItem item);
    }

    /** The same under the other name screens use. */
    public interface OnBodyClickListener extends OuterBodyClickListener {
        void onBodyClick(LabelItem item);

        @Override
        default void onItemClick(LabelItem item) {
            onBodyClick(item);
        }
    }

    /** Told when a label was selected or unselected by a click. */
    public interface OuterBodyStateChangeListener {
        void onBodyStateChanged(LabelItem item);
    }

    public interface OnBodyStateChangeListener extends OuterBodyStateChangeListener {
        void onBodyStateChange(LabelItem item);

        @Override
        default void onBodyStateChanged(LabelItem item) {
            onBodyStateChange(item);
        }
    }

    /** Told while rows are laid out by the subclasses. */
    public interface RowListener {
        /** The row limit is reached at the item of the index; true stops the layout there. */
        boolean onMaxRowsExceeded(int startItemIndex);

        void onAllRowsAdded();
    }

    protected Context context;
    protected LinearLayout customLabelContainer;
    protected final ArrayList<LabelItem> labelItems = new ArrayList<LabelItem>();
    protected RowListener rowListener;
    /** Runs the layout once the width is known. */
    protected Runnable pendingLayout;
    protected int layoutWidth;
    /** Space between labels of a row, dp. */
    protected int spacing = 8;
    /** Space above and below a row, dp. */
    protected int verticalMargin = 4;
    /** Most rows shown; 0 for no limit. */
    protected int maxRows = 0;
    /** Most height of the rows, px; 0 for no limit. */
    protected int maxLineWidth = 0;
    /** Gravity of the rows; negative for left. */
    protected int gravity = -1;
    protected boolean addButtonEnabled = true;
    protected TextView addButtonView;
    protected boolean useFixedWidth;
    protected int fixedWidth;
    protected boolean unlimitedCount = true;
    protected int maxCountPerLine = Integer.MAX_VALUE;
    protected boolean selectionEnabled = true;
    /** Lays out all rows even past the row limit. */
    protected boolean keepMeasuring;

    private final ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
    private OuterBodyClickListener outerBodyClickListener;
    private OuterBodyStateChangeListener outerBodyStateChangeListener;
    private boolean allowClick = true;
    private boolean allowScroll = true;
    private boolean singleSelection;
    private boolean changeToSelectedWhenAppend;
    private boolean needWrapContentWidth;
    private int maxHeight = -1;
    private int bodyTextSizeSp = 14;
    private int textColor = Color.parseColor("#222222");
    private int selectedTextColor = Color.WHITE;
    private int backgroundRes;
    private int selectedBackgroundRes;
    private int cellPaddingH = -1;
    private int cellPaddingV = -1;
    private int extWidth;
    private int standardWidgetWidth;

    public CustomLabelLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setVerticalScrollBarEnabled(false);
        customLabelContainer = new LinearLayout(context);
        customLabelContainer.setOrientation(LinearLayout.VERTICAL);
        addView(customLabelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- size ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWidth = w - getPaddingLeft() - getPaddingRight();
        if (layoutWidth > 0 && pendingLayout != null) {
            final Runnable run = pendingLayout;
            pendingLayout = null;
            post(run);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The most height of the layout in px; -1 for none. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void setIsAllowScroll(boolean allowScroll) {
        this.allowScroll = allowScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return allowScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return allowScroll && super.onTouchEvent(ev);
    }

    public void setNeedWrapContentWidth(boolean wrap) {
        this.needWrapContentWidth = wrap;
    }

    // ---- style ----

    public void setBodyTextSizeSp(int sp) {
        this.bodyTextSizeSp = sp;
    }

    /** Text colours and background drawables of the normal and the selected labels. */
    public void setCellStyle(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.backgroundRes = backgroundRes;
        this.selectedBackgroundRes = selectedBackgroundRes;
        for (LabelItem item : labelItems) {
            refreshItem(item);
        }
    }

    public void setCellColors(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        setCellStyle(textColor, selectedTextColor, backgroundRes, selectedBackgroundRes);
    }

    public void setCellTheme(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        setCellStyle(textColor, selectedTextColor, backgroundRes, selectedBackgroundRes);
    }

    public void setColorsAndBackgrounds(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        setCellStyle(textColor, selectedTextColor, backgroundRes, selectedBackgroundRes);
    }

    public void setLabelStyle(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        setCellStyle(textColor, selectedTextColor, backgroundRes, selectedBackgroundRes);
    }

    public void setTagStyle(int textColor, int selectedTextColor, int backgroundRes, int selectedBackgroundRes) {
        setCellStyle(textColor, selectedTextColor, backgroundRes, selectedBackgroundRes);
    }

    /** Padding inside a label, px. */
    public void setCellPadding(int horizontal, int vertical) {
        this.cellPaddingH = horizontal;
        this.cellPaddingV = vertical;
    }

    public void setCellPaddingDp(int horizontal, int vertical) {
        setCellPadding(dp(horizontal), dp(vertical));
    }

    /** Padding left and right of a label's text, dp. */
    public void setTextPaddingHorizontalDp(int left, int right) {
        this.cellPaddingH = dp(Math.max(left, right));
    }

    /** Extra width of every label, px, for backgrounds with wide 9-patch edges. */
    public void setCellExtWidthForPoint9Theme(int extWidth) {
        this.extWidth = extWidth;
    }

    /** The least width of a label, px; 0 for none. */
    public void setStandardWidgetWidth(int width) {
        this.standardWidgetWidth = width;
    }

    public void setSingleCellHorizontalSpacingDp(int dp) {
        this.spacing = dp;
    }

    /** Space between labels of a row and around rows, dp. */
    public void setCellSpacingDp(int horizontal, int vertical) {
        this.spacing = horizontal;
        this.verticalMargin = vertical;
    }

    public void setCellSpacing(int horizontal, int vertical) {
        setCellSpacingDp(horizontal, vertical);
    }

    public void setCellMarginDp(int horizontal, int vertical) {
        setCellSpacingDp(horizontal, vertical);
    }

    // ---- behaviour ----

    public void setAllowClick(boolean allowClick) {
        this.allowClick = allowClick;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public void setAddFlagNeedShown(boolean shown) {
        this.addButtonEnabled = shown;
    }

    public void setChangeToSelectedWhenAppend(boolean selected) {
        this.changeToSelectedWhenAppend = selected;
    }

    /** Most rows shown; 0 for no limit. */
    public void setMaxLines(int maxLines) {
        this.maxRows = maxLines;
    }

    public void setSpacingDp(int horizontal, int vertical) {
        setCellSpacingDp(horizontal, vertical);
    }

    /** No limit of labels per row when true; maxCountPerLine otherwise. */
    public void setUnlimitCountPerLine(boolean unlimited) {
        this.unlimitedCount = unlimited;
    }

    /** Lets the labels take touches (clicks and scrolling) or not. */
    public void setTouchEnable(boolean enable) {
        this.allowClick = enable;
        this.allowScroll = enable;
    }

    /** In a list row the layout does not scroll itself; the list does. */
    public void setListAdapterMode(boolean listMode) {
        this.allowScroll = !listMode;
    }

    public void setRowListener(RowListener rowListener) {
        this.rowListener = rowListener;
    }

    public void setOuterBodyClickListener(OuterBodyClickListener listener) {
        this.outerBodyClickListener = listener;
    }

    public void setOuterBodyStateChangeListener(OuterBodyStateChangeListener listener) {
        this.outerBodyStateChangeListener = listener;
    }

    // ---- labels ----

    public void setLabels(CharSequence... labels) {
        setLabels(labels == null ? new ArrayList<CharSequence>() : Arrays.asList(labels));
    }

    /** Shows these labels; labels shown before keep their selection. */
    public void setLabels(List<? extends CharSequence> list) {
        labels.clear();
        if (list != null) {
            for (CharSequence label : list) {
                if (!TextUtils.isEmpty(label)) {
                    labels.add(label);
                }
            }
        }
        relayout();
    }

    public void updateContents(List<? extends CharSequence> contentList) {
        setLabels(contentList);
    }

    public void setBodies(List<String> bodies) {
        setLabels(bodies);
    }

    public void setTags(List<String> tags) {
        setLabels(tags);
    }

    public void setLabelList(ArrayList<String> list) {
        setLabels(list);
    }

    public void setBody(String body) {
        setLabels(body);
    }

    /** Adds a label at the end (selected when setChangeToSelectedWhenAppend(true)). */
    public void appendLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return;
        }
        LabelItem item = findItem(label);
        if (item == null) {
            item = new LabelItem(label, false, null);
            labelItems.add(item);
        }
        item.appended = true;
        if (changeToSelectedWhenAppend) {
            if (singleSelection) {
                clearSelectionState();
            }
            item.isSelected = true;
        }
        if (!labels.contains(label)) {
            labels.add(label);
        }
        relayout();
    }

    /** Takes away the labels added by appendLabel. */
    public void clearAppendedLabel() {
        for (int i = labelItems.size() - 1; i >= 0; i--) {
            LabelItem item = labelItems.get(i);
            if (item.appended) {
                labels.remove(item.text);
                labelItems.remove(i);
            }
        }
        relayout();
    }

    public void clearLabels() {
        labels.clear();
        labelItems.clear();
        clearViews();
    }

    /** Removes the views of the rows; the items keep their state. */
    public void clearViews() {
        customLabelContainer.removeAllViews();
    }

    public List<LabelItem> getList() {
        return labelItems;
    }

    /** The texts of the selected labels. */
    public ArrayList<String> getCurrentSelection() {
        ArrayList<String> result = new ArrayList<String>();
        for (LabelItem item : labelItems) {
            if (item.isSelected && labels.contains(item.text) || item.isSelected && item.labelView instanceof AbsCustomView) {
                result.add(item.getBody().toString());
            }
        }
        return result;
    }

    public void clearSelection() {
        clearSelectionState();
        for (LabelItem item : labelItems) {
            refreshItem(item);
        }
    }

    private void clearSelectionState() {
        for (LabelItem item : labelItems) {
            if (!item.locked) {
                item.isSelected = false;
            }
        }
    }

    /** Selects exactly the labels with these texts. */
    public void setSelectedBodies(String[] bodies) {
        List<String> selected = bodies == null ? new ArrayList<String>() : Arrays.asList(bodies);
        for (LabelItem item : labelItems) {
            setItemChecked(item, selected.contains(item.getBody().toString()));
        }
    }

    private LabelItem findItem(CharSequence text) {
        for (LabelItem item : labelItems) {
            if (item.text != null && item.text.toString().contentEquals(text)) {
                return item;
            }
        }
        return null;
    }

    public void setItemChecked(LabelItem item, boolean selected) {
        if (item.locked) {
            return;
        }
        item.isSelected = selected;
        refreshItem(item);
    }

    /** Shows the item's selection on its view. */
    protected void refreshItem(LabelItem item) {
        if (item.labelView instanceof TextView && !(item.labelView instanceof AbsCustomView)) {
            TextView view = (TextView) item.labelView;
            view.setTextColor(item.isSelected ? selectedTextColor : textColor);
            int bg = item.isSelected ? selectedBackgroundRes : backgroundRes;
            if (bg != 0) {
                view.setBackgroundResource(bg);
            }
        }
    }

    /** Keeps the labels from taking the focus (and the scroll position) from the screen. */
    protected void setFocusableInternal(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    /** Height of a row; the base rows wrap their labels. */
    protected int getRowHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    // ---- layout of plain labels ----

    private void relayout() {
        pendingLayout = new Runnable() {
            @Override
            public void run() {
                layoutLabels();
            }
        };
        if (layoutWidth > 0) {
            pendingLayout.run();
            pendingLayout = null;
        }
    }

    private TextView createCell(final LabelItem item) {
        TextView cell = new TextView(context);
        cell.setText(item.text);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodyTextSizeSp);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        int padH = cellPaddingH >= 0 ? cellPaddingH : dp(10);
        int padV = cellPaddingV >= 0 ? cellPaddingV : dp(4);
        cell.setPadding(padH + extWidth / 2, padV, padH + extWidth / 2, padV);
        if (standardWidgetWidth > 0) {
            cell.setMinWidth(standardWidgetWidth);
        }
        item.labelView = cell;
        refreshItem(item);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLabelClicked(item);
            }
        });
        return cell;
    }

    private void onLabelClicked(LabelItem item) {
        if (!allowClick) {
            return;
        }
        if (selectionEnabled && !item.locked) {
            boolean select = !item.isSelected;
            if (singleSelection && select) {
                for (LabelItem other : labelItems) {
                    if (other != item && other.isSelected) {
                        setItemChecked(other, false);
                    }
                }
            }
            setItemChecked(item, select);
            if (outerBodyStateChangeListener != null) {
                outerBodyStateChangeListener.onBodyStateChanged(item);
            }
        }
        if (outerBodyClickListener != null) {
            outerBodyClickListener.onItemClick(item);
        }
    }

    private void layoutLabels() {
        clearViews();
        int rowWidth = useFixedWidth ? fixedWidth : layoutWidth;
        if (rowWidth <= 0) {
            return;
        }
        LinearLayout row = null;
        int used = 0;
        int rows = 0;
        for (CharSequence label : labels) {
            LabelItem item = findItem(label);
            if (item == null) {
                item = new LabelItem(label, false, null);
                labelItems.add(item);
            }
            TextView cell = createCell(item);
            cell.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int width = cell.getMeasuredWidth();
            int gap = row == null || row.getChildCount() == 0 ? 0 : dp(spacing);
            if (row == null || used + gap + width > rowWidth) {
                if (maxRows > 0 && rows >= maxRows) {
                    break;
                }
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(gravity >= 0 ? gravity : Gravity.LEFT);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        needWrapContentWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, getRowHeight());
                rowParams.topMargin = dp(verticalMargin);
                rowParams.bottomMargin = dp(verticalMargin);
                customLabelContainer.addView(row, rowParams);
                rows++;
                used = 0;
                gap = 0;
            }
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cellParams.leftMargin = gap;
            row.addView(cell, cellParams);
            used += gap + width;
        }
        setFocusableInternal(this);
    }
}
