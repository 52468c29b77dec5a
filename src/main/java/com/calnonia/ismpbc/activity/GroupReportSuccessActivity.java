/*
 * Confirmation screen shown after a successful complaint. The topbar's left button and the close
 * text both call ActivityStack.finishTo with GroupReportActivity, so either one returns the user
 * to that screen in the activity stack.
 */
package com.calnonia.ismpbc.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.controller.ActivityStack;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;

public class GroupReportSuccessActivity extends BaseActivity implements View.OnClickListener{
    private Topbar topbar;
    private TextView closeView;
    @Override
    protected int getLayoutId2() {
        return R.layout.act_report_success_layout;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        TextView reportView = (TextView) findView(R.id.tv_report_suc_des);
        closeView = (TextView) findView(R.id.tv_report_suc_close);
        topbar.setTitle("投诉成功");
        // Only the left (back) button is visible, and it is handled in onLeftClick below.
        topbar.setButtonsVisible(true, false,false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                ActivityStack.getInstance().finishTo(GroupReportActivity.class.getName());
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
        closeView.setOnClickListener(this);
    }

    @Override
    public boolean isTransitionEnabled() {
        // Returns false to the base class's transition check for this screen.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_report_suc_close:
                ActivityStack.getInstance().finishTo(GroupReportActivity.class.getName());
                break;
            default:
                break;
        }
    }
}
