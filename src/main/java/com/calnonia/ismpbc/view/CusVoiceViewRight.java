/*
 * Right-side voice bubble: supplies the right layout and reports the right side, so bind passes
 * side flag 1 to the seek bar.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.ismpbc.R;

public class CusVoiceViewRight extends CusVoiceView {

    public CusVoiceViewRight(Context context) {
        super(context);
    }

    public CusVoiceViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusVoiceViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    boolean isLeftSide() {
        return false;
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_cus_voice_view_right;
    }
}
