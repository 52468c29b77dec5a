/*
 * Lays out a list of text contents in rows, using a pool of label views of type T that are made by
 * reflection from itemClass through its public Context constructor. updateContents or
 * setContentsDeferred queue layoutContents in pendingLayout, which runs at once only when
 * layoutWidth is positive. layoutContents fills the pool when it is empty and binds each pool view
 * to a content and the matching objList entry. It then asks collectRowViews again and again for
 * the next row that fits and adds it through addRow, until every content or maxRows rows are
 * placed. clearViews detaches and empties the pool, so views are only kept across layouts run with
 * clearOld false; setItemClass must come before the first layout, and setObjList before the layout
 * that should bind its objects.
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

import com.calnonia.util.ScreenUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * 标签组件头部展示的标签层；
 * 标签View通过itemClass反射创建并复用，按行排列；
 * 行宽由Layout决定，标签的宽高由AbsCustomView自身提供；
 */
public class CustomLabelLayoutUseCusViewHighPerformance<T extends AbsCustomView> extends CustomLabelLayout {
    //缓存每条item的高度
    private int cachedWidgetHeight;
    /**
     * When true, applyAutoCutWidth sets this view's width to the widest row width returned by
     * collectRowViews.
     */
    private boolean autoCutWidth;
    /**
     * Must be set before the first layout, since ensureViewPool builds views of this class by
     * reflection.
     */
    private Class<T> itemClass;
    private int defaultCount = 10;
    /**
     * Views in display order, view i showing content i; filled only while empty and emptied by
     * clearViews.
     */
    private ArrayList<AbsCustomView> viewPool = new ArrayList<>();
    /**
     * Data objects bound by index to pool views; where this list is shorter than the contents, the
     * remaining views get null.
     */
    private ArrayList<Object> objList = new ArrayList<>();

    public CustomLabelLayoutUseCusViewHighPerformance(Context context) {
        super(context);
        initDefaults();
    }

    public CustomLabelLayoutUseCusViewHighPerformance(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public CustomLabelLayoutUseCusViewHighPerformance(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    //不要设置自动添加按钮功能
    private void initDefaults() {
        addButtonEnabled = false;
    }

    @Override
    public void updateContents(List<? extends CharSequence> contentList) {
        // clearOld true empties the pool, so it is rebuilt with one view per content.
        setContentsDeferred(true, contentList);
    }

    @Override
    public void setLabels(CharSequence... labels) {
        super.setLabels(labels);
    }

    //宽度未知时延迟执行
    public void setContentsDeferred(final boolean clearOld, final List<? extends CharSequence> contentList) {
        // Replaces any earlier pending layout; contentList is not copied, so changes made to it
        // before the runnable runs are seen.
        pendingLayout = new Runnable() {
            @Override
            public void run() {
                layoutContents(clearOld, contentList);
            }
        };
        if (layoutWidth > 0) {
            pendingLayout.run();
            pendingLayout = null;
        }
    }

    private void layoutContents(boolean clearOld, List<? extends CharSequence> contentList) {
        if (clearOld) {
            clearViews();
        }
        // Runs before the width check, so views are made even when layout then returns early;
        // because the pool is only built when empty, with clearOld false its size stays at the
        // earlier list's size and extra contents are not shown.
        ensureViewPool(contentList.size());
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
        // The row height comes from the first pool view and is kept once positive.
        if (!viewPool.isEmpty()) {
            cacheWidgetHeight(viewPool.get(0));
        }
        setContents(contentList);
        int curRowCount = 0, maxWidth = 0;
        // Out-parameter through which collectRowViews returns the row's width.
        int[] rst = new int[1];
        int usedCount = 0;
        do {
            AbsCustomView[] rowViews = collectRowViews(usedCount, contentList.size(), curRowW, rst);
            // An empty row means every pool view up to the content count has been used.
            if (rowViews.length == 0) break;
            maxWidth = Math.max(maxWidth, rst[0]);
            addRow(rowViews);
            curRowCount++;
            usedCount += rowViews.length;
            // Continue while contents remain and maxRows is 0 (no limit) or not yet reached;
            // maxRows 2 stops after two rows, and a negative maxRows stops after the first row.
            if (usedCount < contentList.size() && (this.maxRows > 0 && curRowCount < maxRows || this.maxRows == 0)) {
                //继续
            } else {
                break;
            }
        } while (true);
        //剩余的view隐藏即可
        for (int i = 0; i < viewPool.size(); i++) {
            // Views past the content count are hidden, not removed, so they stay in the pool.
            if (i < contentList.size()) {
                viewPool.get(i).setVisibility(View.VISIBLE);
            } else {
                viewPool.get(i).setVisibility(View.GONE);
            }
        }
        applyAutoCutWidth(maxWidth);//本行出现的最大宽度
        setFocusableInternal(this);
    }

    /** Shows one cell per content (bound to the objects given with setObjList). */
    public void setDataList(List<? extends CharSequence> contentList) {
        updateContents(contentList);
    }

    public void setObjList(List<?> list) {
        // Replaces the list's items; they are bound only by the next layoutContents run.
        objList.clear();
        objList.addAll(list);
    }

    /**
     * 添加一行
     */
    private void addRow(AbsCustomView... rowViews) {
        if (rowViews == null || rowViews.length == 0) {
            return;
        }
        // A row whose first view already has a parent is skipped, so a layout run with clearOld
        // false leaves its earlier rows in place and only the bound content of their views
        // changes.
        if (rowViews[0].getParent() != null) {
            return;
        }
        addViewsToRow(0, rowViews.length, rowViews);
    }


    @Override
    public void clearViews() {
        super.clearViews();
        // Beyond the base clearing, detaches each pool view from its row and empties the pool, so
        // the next layout makes new views.
        for (int i = 0; i < viewPool.size(); i++) {
            if (viewPool.get(i).getParent() != null) {
                ((ViewGroup) viewPool.get(i).getParent()).removeView(viewPool.get(i));
            }
        }
        viewPool.clear();
    }

    public void invalidateLayout() {
        //重置宽度后重新布局
        layoutWidth = 0;
        // With layoutWidth 0, setContentsDeferred keeps its runnable pending instead of running
        // it.
        requestLayout();
    }


    /**
     * 往行里面添加View(关键)
     *
     * @param rowViewLen 添加到的结束位置(不含)
     */
    private void addViewsToRow(int startIndex, int rowViewLen, AbsCustomView... rowViews) {
        if (rowViews == null || rowViews.length == 0) {
            return;
        }
        //防止两次加入
        if (rowViews[0].getParent() != null) {
            return;
        }
        // Builds one horizontal row of height getRowHeight with verticalMargin dp above and below,
        // adds views from startIndex to rowViewLen capped at the array length, and registers each
        // in labelItems.
        final LinearLayout vLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, getRowHeight());
        layoutParams.topMargin = ScreenUtil.dp2px(getContext(), verticalMargin);
        layoutParams.bottomMargin = ScreenUtil.dp2px(getContext(), verticalMargin);
        vLayout.setLayoutParams(layoutParams);
        vLayout.setOrientation(LinearLayout.HORIZONTAL);
        vLayout.setGravity(Gravity.CENTER_VERTICAL);


        //一行就几个
        int rowViewCount = rowViews.length;

        for (int j = startIndex; j < Math.min(rowViewLen, rowViewCount); ++j) {
            MarginLayoutParams params = (MarginLayoutParams) rowViews[j].getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Only views after index 0 get the left spacing margin.
            if (j != 0) {
                params.setMargins(ScreenUtil.dp2px(context, spacing), 0, 0, 0);
            }
            rowViews[j].setLayoutParams(params);
            vLayout.addView(rowViews[j]);

            //去重并添加到缓存中去
            obtainLabelItem(rowViews[j].getContent(), false, rowViews[j]);
        }
        customLabelContainer.addView(vLayout);
    }

    @Override
    protected int getRowHeight() {
        return cachedWidgetHeight;
    }

    /**
     * Takes pool views from usedCount while they fit in curRowW, stopping at the content count,
     * the pool size, or maxCountPerLine unless unlimitedCount; a view wider than the row is still
     * taken when it comes first. Example: row 300 px, spacing 16 px, widths 100, 120, 90: totals
     * 100, 236, then 342 overflows, so two views return and rst[0] is 236.
     */
    private AbsCustomView[] collectRowViews(int usedCount, int threholdCount, int curRowW, int[] rst) {
        int curWidth = 0;
        int maxWidth = 0;
        int curRowCount = 0;
        for (int i = usedCount; i < Math.min(viewPool.size(), threholdCount); i++) {
            AbsCustomView view = viewPool.get(i);
            int neededDistance = curRowCount == 0 ? 0 : ScreenUtil.dp2px(context, spacing);
            maxWidth = Math.max(maxWidth, curWidth);
            curWidth = curWidth + neededDistance + view.getWidgetWidth();
            //超出行宽
            if (curWidth > curRowW && curRowCount > 0) {// 换行
                break;
            }
            curRowCount++;
            maxWidth = Math.max(maxWidth, curWidth);
            if (i == threholdCount - 1 || (curRowCount == maxCountPerLine && !unlimitedCount)) {
                break;
            }
        }

        rst[0] = maxWidth;
        AbsCustomView[] rowViews = new AbsCustomView[curRowCount];
        // The chosen views are contiguous from usedCount.
        for (int i = usedCount; i < usedCount + curRowCount; i++) {
            rowViews[i - usedCount] = viewPool.get(i);
        }
        return rowViews;
    }

    private int cacheWidgetHeight(AbsCustomView widget) {
        // Only the first positive height is kept; clearViews does not reset it, so the row height
        // is not read again after a clear.
        if (cachedWidgetHeight > 0) {
            return cachedWidgetHeight;
        }
        return cachedWidgetHeight = widget.getWidgetHeight();
    }

    private void applyAutoCutWidth(int width) {
        if (!autoCutWidth) return;
        // Writes the width back through setLayoutParams.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        setLayoutParams(params);
    }

    /**
     * Reuses the LabelItem whose text equals label and re-applies its stored selection, or appends
     * a new item tied to labelView; a reused item keeps its earlier labelView, and an empty label
     * always gets a new item.
     */
    private LabelItem obtainLabelItem(CharSequence label, boolean needLongClickEdit, AbsCustomView labelView) {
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
                        item.refresh();
                        setItemChecked(item, item.isSelected);
                        return item;
                    }
                }
            }
        }
        item = new LabelItem(label, needLongClickEdit, null, labelView);
        labelItems.add(item);
        setItemChecked(item, item.isSelected);
        return item;
    }

    @Override
    public void setItemChecked(LabelItem item, boolean selected) {
        // Locked items ignore selection changes.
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

    private void ensureViewPool(int count) {
        //池为空时才创建
        if (viewPool.size() == 0) {
            // createViews returns null if reflection throws, for instance when itemClass is null
            // or has no public Context constructor.
            ArrayList<T> views = createViews(itemClass, count);
            viewPool.addAll(views);
        }
    }

    /**
     * 设置内容列表，并绑定对应的数据对象
     */
    private void setContents(List<? extends CharSequence> contentList) {
        // Binds pool views 0 to min(contents, pool)-1: bindData gets objList[i] or null, then
        // setContent and visible; e.g. three contents and one object bind obj0, null, null.
        Object data;
        int objSize = objList.size();
        for (int i = 0; i < Math.min(contentList.size(), viewPool.size()); i++) {
            if (i < objSize) {
                data = objList.get(i);
            } else {
                data = null;
            }
            viewPool.get(i).bindData(data);
            viewPool.get(i).setContent(contentList.get(i));
            viewPool.get(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通过反射创建指定数量的标签View
     */
    private <T extends AbsCustomView> ArrayList<T> createViews(Class<T> cls, int count) {
        // Each view comes from the public Context constructor; any exception is printed and null
        // returned instead of a partial list.
        try {
            ArrayList<T> viewPool = new ArrayList<>();
            Constructor<T> constructor = cls.getConstructor(Context.class);
            for (int i = 0; i < count; i++) {
                T view = constructor.newInstance(context);
                viewPool.add(view);
            }
            return viewPool;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setItemClass(Class<T> cls) {
        this.itemClass = cls;
    }

    public void setMaxCountPerLine(int maxCountPerLine) {
        // Clearing unlimitedCount is what lets collectRowViews apply this cap.
        this.maxCountPerLine = maxCountPerLine;
        unlimitedCount = false;
    }
}
