/*
 * Shows a screen defined entirely by its layout, with no view binding. On destroy it marks the
 * current user's sameHomeTypes notifications read, as the list screen does.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import app.account.BaseApplication;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;

public class QuanAssistantListFragmentActivity extends BaseActivity {


    @Override
    protected int getLayoutId2() {
        return R.layout.act_quan_assistant_list_fragment_new;
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuanAssistantController.forUser(BaseApplication.getInstance().getUserId()).markRead(QuanAssistantController.sameHomeTypes);
    }
}
