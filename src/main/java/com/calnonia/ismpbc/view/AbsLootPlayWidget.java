/*
 * Lays out a fixed row of child views from the right edge, each shifted further left, and scales
 * up the one whose key matches a highlight key. Construction asks the subclass for the views,
 * spacing, paddings and count. It builds one more view than the count as a hidden spare and fills
 * a parallel key list with placeholders. Keys in childKeys map to views in childViews by position,
 * and refreshHighLight resolves that mapping each time the highlight key is set.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public abstract class AbsLootPlayWidget extends FrameLayout {

    /**
     * Holds maxChildCount + 1 views, the last being the transparent spare; list order is also
     * drawing order.
     */
    protected ArrayList<View> childViews = new ArrayList<>();
    /**
     * Holds maxChildCount keys, one per visible slot, each starting as the "[NULL]" placeholder.
     */
    protected ArrayList<String> childKeys = new ArrayList<>();
    protected String highLightKey;

    public void setDisableAnim(boolean disableAnim) {

    }

    public AbsLootPlayWidget(Context context) {
        super(context);
        new ArrayList<>();
        initWidget(context);
    }

    public AbsLootPlayWidget(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        initWidget(context);
    }

    public AbsLootPlayWidget(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ArrayList<>();
        initWidget(context);
    }

    protected abstract View createChildView(int position);

    protected abstract int getWidgetMaxChildCount();

    protected abstract int getEachChildDistance();

    protected abstract int getWidgetLeftPadding();

    protected abstract int getWidgetRightPadding();

    protected abstract long getAnimationDuration();

    /**
     * Runs from every constructor, so the subclass hooks are called during super construction;
     * clipToPadding is off so shifted children stay visible over the padding.
     */
    private void initWidget(Context context) {
        setClipToPadding(false);
        setPadding(getWidgetLeftPadding(), 0, getWidgetRightPadding(), 0);
        //初始化的时候，要增加一个隐藏的外部View
        int maxChildCount = getWidgetMaxChildCount();
        for (int index = 0; index < maxChildCount + 1; index++) {
            View childView = createChildView(index);
            childViews.add(childView);
            setupChild(index, childView);
        }
        for (int index = 0; index < maxChildCount; index++) {
            childKeys.add("[NULL]");
        }
        reorderChildren();
        if (!TextUtils.isEmpty(highLightKey)) {
            refreshHighLight(false);
        }
    }

    /**
     * Removing and re-adding each view in list order makes the container's child order equal
     * childViews, so later entries draw over earlier ones.
     */
    private void reorderChildren() {
        for (int i = 0; i < childViews.size(); i++) {
            View childView = childViews.get(i);
            removeView(childView);
            addView(childView);
        }
    }

    /**
     * Resets every scale, then enlarges the view for the first key equal to highLightKey; a null
     * key matches nothing. With enableBigAnim, view 0 keeps its scale and the match moves one view
     * along: with 3 slots and 3 keys, a match at key 1 enlarges view 1, or view 2 with
     * enableBigAnim.
     */
    protected void refreshHighLight(boolean enableBigAnim) {
        for (int i = 0; i < childViews.size(); i++) {
            if (enableBigAnim && i == 0) {
                //第一个要高亮
                continue;
            }
            View childView = childViews.get(i);
            resetViewScale(childView);
        }
        for (int i = 0; i < childKeys.size(); i++) {
            String childKey = childKeys.get(i);
            if (childKey.equals(highLightKey)) {
                int childIndex = i + (getWidgetMaxChildCount() - childKeys.size());
                if (enableBigAnim) {
                    childIndex++;
                }
                View view = childViews.get(childIndex);
                enlargeView(view);
                break;
            }
        }

    }

    protected void enlargeView(View childView) {
        childView.setScaleX(1.3f);
        childView.setScaleY(1.3f);
    }

    protected void resetViewScale(View childView) {
        childView.setScaleX(1.0f);
        childView.setScaleY(1.0f);
    }


    /**
     * Places a view at -childIndex * distance on X, so with a distance of 40 the view at index 2
     * sits 80 px left of the first; gravity is set only for FrameLayout.LayoutParams.
     */
    protected void setupChild(int childIndex, View childView) {
        childView.setTranslationX(-childIndex * getEachChildDistance());
        //会影响到child的view的style设置
        ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        }
        childView.setLayoutParams(layoutParams);
        if (childIndex == getWidgetMaxChildCount()) {
            childView.setAlpha(0.0f);
        }
    }

    /**
     * Stores the key and rescales at once, without the enableBigAnim shift.
     */
    public void setHighLightKey(String key) {
        this.highLightKey = key;
        refreshHighLight(false);
    }
}
