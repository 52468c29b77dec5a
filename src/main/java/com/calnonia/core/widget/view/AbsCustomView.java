package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A cell of the label layouts that draws itself: it reports its own size, shows a text content,
 * may carry a data object, and shows whether it is selected.
 */
public abstract class AbsCustomView extends LinearLayout {

    public AbsCustomView(Context context) {
        super(context);
    }

    public AbsCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract CharSequence getContent();

    public abstract void setContent(CharSequence content);

    /** Width the cell needs, measured when not laid out yet. */
    public abstract int getWidgetWidth();

    /** Height the cell needs, measured when not laid out yet. */
    public abstract int getWidgetHeight();

    /** Shows the cell as highlighted (selected) or not. */
    public void setHighlighted(boolean highlighted) {
    }

    /** Keeps the data object behind the cell. */
    public void bind(Object data) {
    }

    public void bindData(Object data) {
        bind(data);
    }

    /** Lets the cell redraw for its selection state. */
    public void updateSelectedState(boolean selected) {
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected);
        updateSelectedState(selected);
        setHighlighted(selected);
    }
}
