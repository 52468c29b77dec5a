/*
 * Shows one pending request to enter a room and lets the user approve it. readIntentArgs takes the
 * sqlId, and bindViews sets up the top bar and the confirm button before calling showDealInfo.
 * showDealInfo loads the matching node from QuanAssistantController and fills the sender, the
 * time, a label chosen by whether the node type equals 510039, the reason and the room name.
 * Tapping the avatar opens the sender's page, and tapping the room name enters that room. The
 * confirm button calls approveEnter and closes the screen only when the call succeeds.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import app.chat2.WatchRoomEntry;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * 处理有人想要申请进入客厅
 */
public class WatchRoomDealSomebodyWantToWatchAct extends BaseActivity {
    private long sqlId;
    private TextView confirmButton;

    private void showDealInfo() {
        // node is final so the click listeners below can use it.
        final QuanAssistantController.QuanAssistantNode node = QuanAssistantController.getInstance().getNode(sqlId);
        CusPersonLogoView logo = findViewById(R.id.sender_logo);
        logo.bindContact(node.getSender());
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.openPersonPage(self, node.getSender().getAccountId());
            }
        });

        ((TextView) findViewById(R.id.name)).setText(node.getSender().getName());
        ((TextView) findViewById(R.id.time)).setText(DateUtil.formatSmartDate(node.getDate()));
        ((TextView) findViewById(R.id.des_from)).setText(node.getNodeType() == 510039 ? "申请进入：" : "申请通过：");
        // The reason is hidden when empty and otherwise shown wrapped in Chinese quote marks.
        TextView des = findViewById(R.id.des);
        if (TextUtils.isEmpty(node.getReason())) {
            des.setVisibility(View.GONE);
        } else {
            des.setVisibility(View.VISIBLE);
            des.setText("“" + node.getReason() + "”");
        }

        TextView tvHomeName = findViewById(R.id.home_name);
        // Room name is shown with the suffix 的客厅, and tapping it enters that room by its home id.
        tvHomeName.setText(node.getHomeName()+"的客厅");
        tvHomeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WatchRoomEntry.enterHomeSimple(self, node.getHomeId(), null);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approval sends the room id, the sender's account id as target and the node's
                // deal id. A failure only shows the message and leaves the screen open.
                long dealId = node.getDealId();
                long targetId = node.getSender().getAccountId();
                AldeRioApi.approveEnter(node.getHomeId(), targetId, dealId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object error, String errorMsg) {
                        ToastUtil.show(errorMsg);
                    }

                    @Override
                    public void onSuccess(Object response, JSONObject rawJson) {
                        ToastUtil.show("已允许进入客厅");
                        finish();
                    }
                });
            }
        });
    }

    private void initTopbar() {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitle("申请进入客厅");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        // confirmButton must be found before showDealInfo, which attaches its click listener.
        confirmButton = findViewById(R.id.button);
        showDealInfo();
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        // Key for the node that showDealInfo looks up.
        sqlId = extras.getLong("sqlId");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_watch_room_deal_somebody_want_to_watch;
    }
}
