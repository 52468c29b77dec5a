/*
 * Exposes the inherited multi-logo view in this package; each constructor only forwards to the
 * parent, and the class adds no behaviour of its own.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.util.AttributeSet;

import com.calnonia.core.widget.view.MultiLogoLikeWechat;

/**
 * 多个logo的显示，像微信一样
 */
public class MultiLogoView extends MultiLogoLikeWechat {
    public MultiLogoView(Context context) {
        super(context);
    }

    public MultiLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
