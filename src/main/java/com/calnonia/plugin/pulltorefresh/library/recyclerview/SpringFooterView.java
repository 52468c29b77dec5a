package com.calnonia.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Footer of a SpringView: pulled up at the end of the list, it loads more.
 */
public class SpringFooterView extends SpringHeaderView {

    public SpringFooterView(Context context) {
        super(context);
    }

    public SpringFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String idleText() {
        return "上拉加载更多";
    }

    @Override
    protected String releaseText() {
        return "松开加载";
    }

    @Override
    protected String workingText() {
        return "正在加载...";
    }
}
