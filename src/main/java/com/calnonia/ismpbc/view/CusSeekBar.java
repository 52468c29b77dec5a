/*
 * A SeekBar that ignores touch input: onTouchEvent returns false without calling super, so the
 * thumb cannot be dragged and progress changes only from code.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class CusSeekBar extends SeekBar {
    public CusSeekBar(Context context) {
        super(context);
    }

    public CusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusSeekBar(Context context, AttributeSet attrs, int defStyy) {
        super(context, attrs, defStyy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }
}
