/*
 * A single-button variant built on AbsMultiStateView. It supplies the layout resource and a
 * default state of 0 through the overridden hooks, and keeps a reference to the mode view once the
 * layout has been inflated.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnonia.ismpbc.R;

public class CusMultiFuncBottomSingleButtonView extends AbsMultiStateView {
    private View modeView;

    public CusMultiFuncBottomSingleButtonView(Context context) {
        super(context);
    }

    /**
     * Looks up views in the inflated layout; only the mode view is kept in a field.
     */
    @Override
    void onViewInflated() {
        TextView name = findViewById(R.id.name);
        modeView = findViewById(R.id.mode);
    }

    @Override
    int getLayoutResId() {
        return R.layout.layout_cus_multi_func_bottom_single_button;
    }

    @Override
    int getDefaultState() {
        return 0;
    }

    public void setType(int singleButtonType) {

    }

    public CusMultiFuncBottomSingleButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CusMultiFuncBottomSingleButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
