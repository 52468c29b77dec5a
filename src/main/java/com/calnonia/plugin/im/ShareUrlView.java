/*
 * LinearLayout for a shared link, with only the XML inflation constructor and no behaviour of its
 * own.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 分享链接
 */

public class ShareUrlView extends LinearLayout {

    public ShareUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
