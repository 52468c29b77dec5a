/*
 * Shows the share-account list layout and adds no view binding or behaviour of its own.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class ShareAccountListAct extends BaseActivity {
    @Override
    protected int getLayoutId2() {
        return R.layout.act_share_account_list;
    }

    @Override
    protected void bindViews(View rootView) {
    }
}
