/*
 * Shows the act_rmsg_channel_list layout as a screen; bindViews adds no views, listeners or data
 * loading of its own.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;

public class RmsgChannelListActivity extends BaseActivity {

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_channel_list;
    }

    @Override
    protected void bindViews(View rootView) {
    }
}
