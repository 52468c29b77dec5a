package com.calnonia.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;

/**
 * Plain footer (short name of the default footer): the SpringFooterView look.
 */
public class b_2 extends SpringFooterView {

    public b_2(Context context) {
        super(context);
    }
}
