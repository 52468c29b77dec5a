/*
 * Screen with a fixed layout and a status bar tinted with public_bg_ffd559. It binds no views
 * itself, so its content comes from the layout and BaseActivity.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import statusbar.StatusBarHelper;

public class SingleChatListAct extends BaseActivity {

    @Override
    protected void initStatusBar() {
        StatusBarHelper.setColor(this,getResources().getColor(R.color.public_bg_ffd559), 0);

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_single_chat_list;
    }

    @Override
    protected void bindViews(View rootView) {

    }
}
