/*
 * Lays out a list of caller-made AbsCustomView labels in horizontal rows inside
 * customLabelContainer, starting a new row when the next label would pass the row width. setViews
 * or setViewsDeferred puts the work in pendingLayout, and it runs at once only when layoutWidth is
 * already positive. layoutRows fills rows greedily and hands each finished row to addRowView.
 * addRowView registers each label through obtainLabelItem, so a label whose text matches an
 * existing LabelItem keeps that item's selection. Every row takes its height from the first label
 * through getRowHeight, and a row limit can pass control to rowListener.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.DrawableRes;

import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 标签组件头部展示的标签层；
 * 每个标签是一个AbsCustomView，按行排列；
 * 行宽由Layout决定，标签的宽高由AbsCustomView自身提供；
 */
public class CustomLabelLayoutUseCusView extends CustomLabelLayout {

    /**
     * When true, applyAutoCutWidth narrows this view's layout width to the widest row built by
     * layoutRows.
     */
    private boolean autoCutWidth;
    //缓存每条item的高度
    private int cachedWidgetHeight;


    public CustomLabelLayoutUseCusView(Context context) {
        super(context);
        initDefaults();
    }

    public CustomLabelLayoutUseCusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public CustomLabelLayoutUseCusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    //不要设置自动添加按钮功能
    private void initDefaults() {
        // While this stays false, addRowView never turns a label into the add-button slot, because
        // its isLast test needs addButtonEnabled.
        addButtonEnabled = false;
    }

    public void setViews(ArrayList<? extends AbsCustomView> objList) {
        // Passes clearOld true, so clearViews runs before the new rows are built.
        setViewsDeferred(true, objList);
    }

    //宽度未知时延迟执行
    public void setViewsDeferred(final boolean clearOld, final ArrayList<? extends AbsCustomView> objList) {
        // Replaces any earlier pending layout, so only the most recent list is laid out when the
        // runnable runs.
        pendingLayout = new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the runnable runs, not when it is created, so layoutRows
                // walks its own list.
                ArrayList<AbsCustomView> tmpObjList = new ArrayList<>();
                tmpObjList.addAll(objList);//避免外面更改
                layoutRows(clearOld, tmpObjList);
            }
        };
        // With no width yet, the runnable stays in pendingLayout; after running here it is cleared
        // so it is no longer pending.
        if (layoutWidth > 0) {
            pendingLayout.run();
            pendingLayout = null;
        }
    }

    private void layoutRows(boolean clearOld, ArrayList<? extends AbsCustomView> objList) {
        if (clearOld) {
            // Clearing happens before the width check, so with an unknown width and clearOld true
            // the container is left empty.
            clearViews();
        }
        // A fixed width, when enabled, overrides the measured one; zero or below means no room,
        // and nothing is added.
        int curRowW = (int) (layoutWidth * 1.0f);
        if (useFixedWidth) {
            curRowW = fixedWidth;
        }
        if (curRowW <= 0) {
            return;
        }
        if (this.gravity >= 0) {// 自定义
            customLabelContainer.setGravity(gravity);
        } else {// 默认居左
            customLabelContainer.setGravity(Gravity.LEFT);
        }
        // The row height for every row comes from the first label only. An empty objList lays out
        // nothing, and labels are expected to share that height.
        if (objList.isEmpty()) {
            return;
        }
        cacheWidgetHeight(objList.get(0));
        ArrayList<AbsCustomView> curRow = new ArrayList<AbsCustomView>();
        // curWidth is the running width of the open row including spacing, maxWidth the widest
        // width seen, and startItemIndex the list index of the first label of the row about to
        // start.
        int curRowCount = 0, curWidth = 0, maxWidth = 0;
        boolean needCheckRow = true;
        int curRowIndex = 1;
        int startItemIndex = 0;
        for (int i = 0; i < objList.size(); i++) {
            //限制行数
            if ((this.maxRows > 0 && curRowIndex > maxRows && needCheckRow) || (this.maxLineWidth > 0 && curRowIndex * getRowHeight() > maxLineWidth && needCheckRow)) {
                // Reached when the row about to start (curRowIndex, counted from 1) passes
                // maxRows, or when curRowIndex times the row height passes maxLineWidth; e.g.
                // maxRows 2 trips as the third row begins. Clearing needCheckRow stops later rows
                // from tripping it again.
                needCheckRow = false;
                if (rowListener != null) {
                    // startItemIndex is the first label past the limit; a true reply stops layout
                    // with only the rows built so far.
                    boolean isOk = rowListener.onMaxRowsExceeded(startItemIndex);
                    //为true时停止布局
                    if (isOk) {
                        applyAutoCutWidth(maxWidth);
                        return;
                    }
                }
                // Otherwise this view's height is pinned to the container's measured height for
                // the rows added so far, so rows built later do not add to it.
                customLabelContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST), 0);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = customLabelContainer.getMeasuredHeight();
                setLayoutParams(params);
                // keepMeasuring true lets the loop go on adding rows past the limit; false stops
                // here.
                if (!keepMeasuring) {
                    applyAutoCutWidth(maxWidth);
                    return;
                }
            }

            boolean isLast = i == objList.size() - 1;
            AbsCustomView labelView = objList.get(i);// 标签View
            int neededDistance = 0;
            // Spacing in dp is turned into pixels and counted only between labels, never before a
            // row's first label.
            if (curRowCount != 0) {
                neededDistance = ScreenUtil.dp2px(context, spacing);
            }
            maxWidth = Math.max(maxWidth, curWidth);
            int prevWidth = curWidth;
            curWidth = curWidth + neededDistance + labelView.getWidgetWidth();

            // Example: row width 300 px, spacing 16 px, labels 100, 120 and 90 px wide: 100 fits,
            // 100+16+120=236 fits, 236+16+90=342 overflows, so [100,120] is emitted with width 236
            // and the 90 label starts the next row.
            if (curWidth > curRowW) {// 换行
                if (curRowCount > 0) {// 有控件
                    //回退到上一循环
                    --i;
                    // The row gets prevWidth, its width before the overflowing label, and
                    // addButton false since a label still follows.
                    addRowView(false, false, prevWidth, !clearOld, curRow
                            .toArray(new AbsCustomView[0]));
                    ++curRowIndex;
                    startItemIndex += curRow.size();
                    curRow.clear();
                    curWidth = 0;
                    curRowCount = 0;
                } else {
                    // A label wider than the whole row is emitted alone on its own row;
                    // onAllRowsAdded is not called on this path, even for the last label.
                    addRowView(false, isLast, curWidth, !clearOld, labelView);
                    ++curRowIndex;
                    ++startItemIndex;
                    curWidth = 0;
                }
            } else {
                // 同行
                curRow.add(objList.get(i));// 添加到一行里面
                ++curRowCount;
                maxWidth = Math.max(maxWidth, curWidth);
                // A row closes only at the last label or when it reaches maxCountPerLine, and
                // unlimitedCount ignores that cap.
                if (i != objList.size() - 1
                        && (curRowCount != maxCountPerLine || unlimitedCount)) {
                    continue;
                }
                addRowView(false, isLast, curWidth, !clearOld, curRow
                        .toArray(new AbsCustomView[0]));
                startItemIndex += curRow.size();
                ++curRowIndex;
                curRow.clear();// 清空行（一行作一次处理）

                // Fires only when the row closed here holds the final label.
                if (rowListener != null && i == objList.size() - 1) {
                    rowListener.onAllRowsAdded();
                }

                curWidth = 0;
                curRowCount = 0;
            }
        }
        applyAutoCutWidth(maxWidth);//本行出现的最大宽度
        setFocusableInternal(this);
    }

    /**
     * 添加一行，行尾可放置添加按钮
     */
    private void addRowView(boolean onlyShowText, boolean addButton, int lastRowNeededDistance, boolean needSelect, AbsCustomView... rowViews) {
        if (rowViews == null || rowViews.length == 0) {
            return;
        }
        final LinearLayout vLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, getRowHeight());
        layoutParams.topMargin = ScreenUtil.dp2px(getContext(), verticalMargin);
        layoutParams.bottomMargin = ScreenUtil.dp2px(getContext(), verticalMargin);
        vLayout.setLayoutParams(layoutParams);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        vLayout.setGravity(Gravity.CENTER_VERTICAL);
        int rowViewCount = rowViews.length;
        // Only the last view of a row built with addButton true can be the add-button slot, and
        // only while addButtonEnabled is set.
        int lastOneIndex = addButton ? rowViewCount - 1 : 0;

        for (int j = 0; j < rowViewCount; ++j) {
            // Params already on the view are reused as MarginLayoutParams; a view without params
            // gets wrap_content LinearLayout params.
            MarginLayoutParams params = (MarginLayoutParams) rowViews[j].getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Only views after the first get the left spacing margin.
            if (j != 0) {
                params.setMargins(ScreenUtil.dp2px(context, spacing), 0, 0, 0);
            }
            rowViews[j].setLayoutParams(params);
            vLayout.addView(rowViews[j]);


            boolean isLast = false;
            if (j == lastOneIndex && addButton && addButtonEnabled) {
                isLast = true;
            }
            TextView addFlag = null;
            if (isLast) {// 在这一行的内部处理
                // Without an addButtonView the label stays and is restyled with the add-flag
                // background.
                if (addButtonView == null) {
                    rowViews[j].setBackgroundResource(DrawableRes.public_custom_label_layout_body_add_flag);
                } else {
                    // 用添加按钮替换该位置的标签
                    vLayout.removeView(rowViews[j]);
                    addFlag = addButtonView;
                    // The shared addButtonView is detached from any earlier row before it joins
                    // this one.
                    if (addFlag.getParent() != null) {
                        ((ViewGroup) addFlag.getParent()).removeView(addFlag);
                    }
                    MarginLayoutParams addFlagParams = (MarginLayoutParams) addFlag.getLayoutParams();
                    addFlagParams.setMargins(ScreenUtil.dp2px(context, spacing), 0, 0, 0);
                    addFlag.setLayoutParams(addFlagParams);
                    vLayout.addView(addFlag);
                    addButtonView.setVisibility(View.VISIBLE);
                }
            }
            //去重并添加到缓存中去
            LabelItem item = obtainLabelItem(rowViews[j].getContent(), false, needSelect, isLast, addFlag, rowViews[j]);

            // Locking after obtainLabelItem keeps setItemChecked from changing the add-button
            // item; inside obtainLabelItem the check was already skipped because isLast arrives as
            // onlyShowText.
            if (isLast) {// 添加按钮不需要被选择
                item.locked = true;
            }
        }
        customLabelContainer.addView(vLayout);
    }

    @Override
    protected int getRowHeight() {
        // Height cached from the first label of the latest non-empty layoutRows run, or 0 before
        // any.
        return cachedWidgetHeight;
    }

    private int cacheWidgetHeight(AbsCustomView widget) {
        return cachedWidgetHeight = widget.getWidgetHeight();
    }

    private void applyAutoCutWidth(int width) {
        if (!autoCutWidth) return;
        // Edits the existing params object in place, without calling setLayoutParams.
        getLayoutParams().width = width;
    }

    /**
     * Reuses the LabelItem whose text equals label, keeping and re-applying its earlier
     * isSelected, or else appends a new item to labelItems; an empty label never matches and
     * always gets a new item.
     */
    private LabelItem obtainLabelItem(CharSequence label, boolean needLongClickEdit, boolean selected, boolean onlyShowText, TextView addLabelButton, AbsCustomView labelView) {
        LabelItem item = null;
        if (!TextUtils.isEmpty(label)) {
            for (int i = 0; i < labelItems.size(); ++i) {
                item = labelItems.get(i);
                // 如果存在相同的标签，则复用之(保留其之前选中的状态)
                if (!TextUtils.isEmpty(item.text)) {
                    if (item.text.equals(label)) {
                        item.reused = true;
                        item.text = label;
                        item.needLongClickEdit = needLongClickEdit;
                        item.addLabelButton = addLabelButton;
                        if (labelView != null) {
                            item.labelView = labelView;
                        }
                        item.refresh();
                        // onlyShowText skips setItemChecked, so that item's view selection is not
                        // touched.
                        if (!onlyShowText) {
                            setItemChecked(item, item.isSelected);
                        }
                        return item;
                    }
                }
            }
        }
        item = new LabelItem(label, needLongClickEdit, addLabelButton);
        // A new item starts selected only when the caller asks (needSelect, true when appending
        // with clearOld false) and selection is enabled.
        if (selected && selectionEnabled) {
            item.isSelected = true;// 默认选中
        }
        if (labelView != null) {
            item.labelView = labelView;
        }
        labelItems.add(item);
        if (!onlyShowText) {
            setItemChecked(item, item.isSelected);
        }
        return item;
    }

    @Override
    public void setItemChecked(LabelItem item, boolean selected) {
        // Locked items, such as the add-button slot, ignore selection changes.
        if (item.locked) {
            return;
        }

        if (item.labelView != null) {
            ((AbsCustomView) item.labelView).setSelectedState(selected);
        }
        item.isSelected = selected;
        refreshItem(item);
    }


    public void setAutoCutWidth(boolean autoCutWidth) {
        this.autoCutWidth = autoCutWidth;
    }
}
