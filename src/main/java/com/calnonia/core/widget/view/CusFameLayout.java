/*
 * Inflates cus_fame_layout into itself from every constructor, and stores a child gravity value
 * that setChildGravity updates.
 */
package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.res.IdRes;
import app.res.LayoutIds;

public class CusFameLayout extends RelativeLayout {
    private int childGravity = Gravity.LEFT;

    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views to this layout, and the returned
        // view is this layout.
        View mRootView = inflater.inflate(LayoutIds.cus_fame_layout, this);
        // The casts require views of these types at these ids in the layout; any other type throws
        // ClassCastException here.
        CustomLabelLayoutUseCusViewHighPerformance fame = (CustomLabelLayoutUseCusViewHighPerformance) mRootView.findViewById(IdRes.fame_container);
        ImageView iv_more = (ImageView) mRootView.findViewById(IdRes.iv_more);
    }

    /**
     * 设置子项的对齐方式
     */
    public void setChildGravity(int gravity) {
        if (childGravity == gravity) {
            return;
        }
        childGravity = gravity;
    }

    public void setNoContentVisibility(int visibility) {

    }

    public CusFameLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    public CusFameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public CusFameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }
}
