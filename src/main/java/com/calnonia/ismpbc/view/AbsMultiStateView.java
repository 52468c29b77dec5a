/*
 * Abstract frame layout whose constructors each call getDefaultState, inflate the subclass's
 * layout resource into the view itself, then call onViewInflated. The hooks are package-private,
 * so only subclasses in this package can implement them, and they run before any subclass
 * constructor body.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class AbsMultiStateView extends FrameLayout {

    public AbsMultiStateView(Context context) {
        super(context);
        getDefaultState();
        inflateContent();
    }

    abstract int getLayoutResId();

    abstract int getDefaultState();

    abstract void onViewInflated();

    private void inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutResId(), this);
        onViewInflated();
    }

    public AbsMultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getDefaultState();
        inflateContent();
    }

    public AbsMultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getDefaultState();
        inflateContent();
    }
}
