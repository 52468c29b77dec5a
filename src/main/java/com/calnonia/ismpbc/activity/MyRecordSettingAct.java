/*
 * Settings screen with two actions. One opens the drawer-background editor through JumpHelper; the
 * other asks for confirmation and then clears the current user's records through showClearDialog.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.account.BaseApplication;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.JumpHelper;
import com.calnonia.imcache.helper.RecordManager;

/**
 * 功能简介：清空、设置背景图
 **/

public class MyRecordSettingAct extends BaseActivity {
    private Topbar topbar;
    private TextView bgSettingView;
    private TextView clearView;

    /**
     * Only the OK button changes data. It deletes the records stored for the logged-in user id,
     * posts the clear action on the event bus as an Intent so subscribers checking that action can
     * react, then shows a success toast. Cancel just dismisses the dialog.
     */
    private void showClearDialog() {
        new EditDialog.DialogBuilder(self)
                .setMessage("确定清空吗？")
                .setOkTextColor(R.color.blackzi)
                .setOkButton("确定", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        RecordManager.getInstance().deleteByLoginId(self, BaseApplication.getInstance().getUserId());
                        // Posted after the delete call, so subscribers that receive it learn of
                        // the clear only once deletion has been requested.
                        eventBus.post(new Intent("com.calnonia.action.ACTION_CLEAR_MY_RECORD"));
                        showToast("清空成功");
                    }
                })
                .setCancelButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    protected void bindViews(View root) {
        topbar = (Topbar) findView(R.id.topbar);
        bgSettingView = (TextView) findView(R.id.tv_set_bg);
        clearView = (TextView) findView(R.id.tv_clear);
        topbar.setTitle("设置");
        topbar.showButtons(true, false, false);

        bgSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpHelper.openModifyDrawerBg(self);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_myrecord_setting;
    }
}
