/*
 * Screen for posts the user has taken part in. It only titles the top bar and makes its left
 * button close the screen; the list itself comes from the layout.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.Topbar.TopbarListener;
import com.calnonia.ismpbc.R;

public class RmsgMyJoinListAct extends BaseActivity {

    @Override
    protected int getLayoutId2() {
        return R.layout.act_rmsg_my_join_list;
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("参与的帖子");
        topbar.setmListener(new TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            // Right and title clicks are left without action here.
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

}
