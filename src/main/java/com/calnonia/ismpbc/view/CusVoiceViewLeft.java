/*
 * Left-side voice bubble: supplies the left layout and reports the left side, so bind passes side
 * flag 0 to the seek bar.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.ismpbc.R;

public class CusVoiceViewLeft extends CusVoiceView {

    public CusVoiceViewLeft(Context context) {
        super(context);
    }

    public CusVoiceViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusVoiceViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    boolean isLeftSide() {
        return true;
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_cus_voice_view_left;
    }
}
