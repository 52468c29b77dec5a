/*
 * Shows a bound WeChat official account (logo, name, account, description and review status) and
 * lets the user unbind it. readIntentArgs takes the account and homeId from the extras and closes
 * the screen if either is missing. bindViews then fills the views from that account. The cancel
 * link asks for confirmation and then calls the unbind API, finishing the screen on success.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import applog.AppLog;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.util.parsehtml.website.WeChatOfficialAccount;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ImageLoader2;

import org.json.JSONObject;

public class BindWeChatOfficialAccountStatusAct extends BaseActivity implements View.OnClickListener {
    private TextView cancelView;
    /**
     * Record passed in by the bind screen. bindViews and every handler dereference it, so it must
     * be set before the views are bound.
     */
    private WeChatOfficialAccount account;
    private long homeId;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_wechat_official_account_status;
    }

    @Override
    protected void bindViews(View v) {
        initTopbar();

        ImageView logo = findViewById((R.id.logo));
        ImageLoader2.getInstance().loadImageWithScaleType(self, logo, account.getWxLogo(), -1, R.drawable.wechat_official_account_icon, ImageView.ScaleType.CENTER_CROP);

        TextView name = findViewById(R.id.name);
        name.setText(account.getWxName());

        TextView acc = findViewById(R.id.account);
        acc.setText("微信号： " + account.getWxAccount());

        TextView desc = findViewById(R.id.desc);
        desc.setText(account.getWxDesc());

        cancelView = findViewById(R.id.cancel);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        TextView status = findViewById(R.id.status);
        // Status 1 shows the pending text. Status 2 sets the approved text but then hides the
        // view. Any other value leaves the layout's default text.
        if (account.getBindStatus() == 1) {
            status.setText("审核中");
        } else if (account.getBindStatus() == 2) {
            status.setText("审核通过");
            status.setVisibility(View.GONE);
        }
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.showButtons(true, false, false);
        topbar.setTitle("绑定微信公众号");

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMiddleClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            new EditDialog
                    .DialogBuilder(self)
                    .setMessage("是否取消绑定公众号 " + account.getWxName())
                    .setMessageColor(R.color.blackzi)
                    .setPositiveButton("确定", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            cancelBinding();
                        }
                    })
                    .setNegativeButton("取消", new EditDialog.DialogBuilder.OnButtonClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void readIntentArgs(Bundle b) {
        super.readIntentArgs(b);
        if (b != null) {
            account = (WeChatOfficialAccount) b.getSerializable("BUNDLE_KEY_WECHAT");
            homeId = b.getLong("BUNDLE_KEY_HOMEID");
            // getLong yields zero when the key is absent, so a missing homeId is caught by the
            // same check as a missing account.
            if (account == null || homeId == 0) {
                AppLog.showMessage("订阅号加载失败");
                forceFinish();
            }
        }
    }

    private void cancelBinding() {
        // Unbinds by home id and the server record's id. On success a toast is shown and the
        // screen finishes; on failure the server text is shown.
        AldeRioApi.unbindWeChatOfficialAccount(homeId, account.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String json) {
                showError(json);
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                showToast("成功取消绑定微信公众号！");
                finish();
            }
        });
    }
}
