package com.calnonia.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of an animated figure; while disabled it shows half transparent and takes no touches.
 */
public class MySVGAImageView extends ImageView {

    private boolean enable = true;

    public MySVGAImageView(Context context) {
        super(context);
    }

    public MySVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        setEnabled(enable);
        setAlpha(enable ? 1f : 0.5f);
    }

    public boolean isEnable() {
        return enable;
    }
}
