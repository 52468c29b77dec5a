/*
 * Article card variant that inflates item_card_half_pic_full_screen into itself and uses the
 * inherited binding unchanged.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.calnonia.ismpbc.R;

public class CusCardItemHalfPicFullScreenView extends CusCardAbsItemView {
    @Override
    public View createView(Context context) {
        // Stored here because the base constructor calls createView before this class's
        // constructor body runs, and bindView's click handlers read it.
        this.context = context;
        // Inflating with this as root attaches the layout and returns this view itself, which
        // becomes contentView.
        return LayoutInflater.from(getContext()).inflate(R.layout.item_card_half_pic_full_screen, this);
    }

    public CusCardItemHalfPicFullScreenView(Context context) {
        super(context);
    }

    public CusCardItemHalfPicFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusCardItemHalfPicFullScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
