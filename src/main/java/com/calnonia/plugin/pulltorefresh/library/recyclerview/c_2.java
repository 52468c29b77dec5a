package com.calnonia.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;

/**
 * Plain header (short name of the default header): the SpringHeaderView look.
 */
public class c_2 extends SpringHeaderView {

    public c_2(Context context) {
        super(context);
    }
}
