/*
 * Article card variant that inflates item_card_one_bigpic into itself and relies entirely on the
 * inherited binding.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.calnonia.ismpbc.R;

public class CusCardItemOneBigPicView extends CusCardAbsItemView {
    @Override
    public View createView(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout and returns this view, which the base
        // class keeps as contentView.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_card_one_bigpic, this);
    }

    public CusCardItemOneBigPicView(Context context) {
        super(context);
    }

    public CusCardItemOneBigPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusCardItemOneBigPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
