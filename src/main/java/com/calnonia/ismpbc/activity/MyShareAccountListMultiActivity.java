/*
 * Supplies only its layout; bindViews wires nothing, so the screen shows whatever
 * act_my_share_account_list_multi declares.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class MyShareAccountListMultiActivity extends BaseActivity {
    @Override
    protected void bindViews(View root) {

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_share_account_list_multi;
    }
}
