/*
 * Abstract CusCanRefreshLayout subclass that adds only a context constructor and an initViews
 * method every concrete subclass must implement.
 */
package com.calnonia.ismpbc.view;

import android.content.Context;

import com.canyinghao.canrefresh.CusCanRefreshLayout;

public abstract class AbsCategoryView extends CusCanRefreshLayout {

    public AbsCategoryView(Context context) {
        super(context);
    }

    public abstract void initViews();

}
