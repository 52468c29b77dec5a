/*
 * Shows the act_invitecode_zero layout under a topbar titled "邀请码"; only its back action does
 * anything.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class InviteCodeZeroAct extends BaseActivity {
    @Override
    protected void bindViews(View root) {
        Topbar topbar=findViewById(R.id.topbar);
        topbar.setTitle("邀请码");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View view) {

            }

            @Override
            public void onBackClick(View view) {
                finish();//删除当前的activty，跳转到上一个activity
            }

            @Override
            public void onRightClick(View view) {

            }
        });


    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_invitecode_zero;
    }
}
