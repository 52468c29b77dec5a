package com.calnonia.ismpbc.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * Shows a home invitation stored as extJson on the IM message row databaseId, and lets the user
 * admit the invitee. homeId is the home id and privacy is its privacy, both read from extJson.
 */
public class ConfirmHomeInvitationAct extends BaseActivity {

    private Topbar topbar;
    private CusPersonLogoView inviterLogo;
    private TextView inviterNameView;
    private TextView reasonView;
    private CusPersonLogoView inviteeLogo;
    private TextView inviteeNameView;
    private TextView confirmBtn;
    private TextView contentView;
    private String extJson;
    private long databaseId;
    private long homeId;
    private AldeRioInfo homeInfo;
    private CloudContact inviter;
    private CloudContact invitee;
    private int privacy;

    /**
     * Clears extJson on row databaseId so the stored message no longer carries the invitation. It
     * then turns the button into a grey, unclickable "handled" state. Running it twice repeats the
     * same writes.
     */
    private void markAsHandled() {
        ContentValues values = new ContentValues();
        values.put("extJson", "");
        ImDbHelper.updateImById(self, databaseId, values);
        confirmBtn.setTextColor(self.getResources().getColor(R.color.public_bg_color_999999));
        confirmBtn.setText("已处理");
        confirmBtn.setBackgroundResource(R.drawable.cus_gray_f2f2f2_radius_1000dp);
        confirmBtn.setOnClickListener(null);
        confirmBtn.setClickable(false);
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("邀请详情");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initTopbar();
        inviterLogo = (CusPersonLogoView) findViewById(R.id.inviter_logo);
        inviterNameView = (TextView) findViewById(R.id.inviter_name);
        reasonView = (TextView) findViewById(R.id.des);

        inviteeLogo = (CusPersonLogoView) findViewById(R.id.be_invited_logo);
        inviteeNameView = (TextView) findViewById(R.id.be_invited_name);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        contentView = (TextView) findViewById(R.id.content);

        final JSONObject homeJson = JsonUtil.getField(extJson, "home", JSONObject.class);
        homeId = homeJson.optLong("id");
        privacy = homeJson.optInt("privacy");
        // Only privacy 0 replaces the content text; any other value keeps the layout's own text.
        if (privacy == 0) {
            contentView.setText("邀请1位朋友加入客厅");
        }
        // 获取邀请人信息
        JSONObject inviterJson = JsonUtil.getField(extJson, "inviteProfileSimple", JSONObject.class);
        inviter = CloudContact.toCloudContact(inviterJson, "");
        final String inviterName = inviterJson.optString("nickname");
        inviterJson.optString("logo");
        final long inviterAid = inviterJson.optLong("aid");
        // 获取邀请理由
        String reason = JsonUtil.getField(extJson, "reason", String.class);
        // 绑定邀请人数据
        inviterNameView.setText(inviterName);
        inviterLogo.bindContact(inviter);
        // The reason is wrapped in quotation marks only when it is non-empty; otherwise the line
        // stays blank.
        if (TextUtils.isEmpty(reason)) {
            reasonView.setText("");
        } else {
            reasonView.setText("“" + reason + "”");
        }
        // 点击进入邀请人个人页
        inviterLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home id homeId goes along as the context for the person page.
                ActivityNavigator.openPersonPageFrom(self, inviterAid, homeId);
            }
        });

        // 获取被邀请人信息
        JSONObject inviteeJson = JsonUtil.getField(extJson, "sProfileSimple", JSONObject.class);
        invitee = CloudContact.toCloudContact(inviteeJson, "");
        String inviteeName = inviteeJson.optString("nickname");
        inviteeJson.optString("logo");
        // 绑定被邀请人基本数据
        final long inviteeAid = inviteeJson.optLong("aid");
        inviteeNameView.setText(inviteeName);
        inviteeLogo.bindContact(invitee);


        // 检查被邀请人是否已在客厅中
        loadHomeInfo();
        inviteeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, inviteeAid, homeId);
            }
        });
        // 加入操作
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // homeInfo stays null until loadHomeInfo's onLoaded fires, so early taps only show
                // a loading toast.
                if (homeInfo == null) {
                    ToastUtil.show("数据加载中");
                    return;
                }
                long inviteId = JsonUtil.getField(extJson, "inviteId", Long.class);
                long dealId = JsonUtil.getField(extJson, "dealId", Long.class);

                // The home id is read from extJson again; it is the same "home" id already held in
                // homeId.
                HomeApi.agreeHomeGuest((JsonUtil.getField(extJson, "home", JSONObject.class)).optLong("id"), inviteeAid, inviteId, dealId,
                        new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tag, String msg) {
                                ToastUtil.show(msg);
                                // Only a failure whose message contains "已处理" syncs the button;
                                // other failures leave it active for a retry.
                                if (!TextUtils.isEmpty(msg) && msg.contains("已处理")) {
                                    markAsHandled();
                                }
                            }

                            @Override
                            public void onSuccess(Object tag, JSONObject data) {
                                markAsHandled();
                                // After 300 ms, reloads the cached member list of homeInfo so it
                                // includes the newly admitted guest.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EntityCacheController.switchAccountCache().loadHomeMembers(homeInfo);
                                    }
                                }, 300);
                            }
                        });
            }
        });
    }

    /**
     * Loads home homeId. If the invitee is already a member, the invitation is marked handled. Only
     * onLoaded assigns homeInfo, which enables the button. Any error closes the screen.
     */
    private void loadHomeInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, homeId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {
            }

            @Override
            public void onLoaded(AldeRioInfo data, boolean isForceOld, JSONObject json) {
                homeInfo = data;
                // Stops at the first member whose account id matches the invitee.
                for (int i = 0; i < data.getMemberList().size(); i++) {
                    if (data.getMemberList().get(i).getAccountId() == invitee.getAccountId()) {
                        markAsHandled();
                        break;
                    }
                }
            }

            @Override
            public void onRefreshed(AldeRioInfo data) {
                for (int i = 0; i < data.getMemberList().size(); i++) {
                    if (data.getMemberList().get(i).getAccountId() == invitee.getAccountId()) {
                        markAsHandled();
                        break;
                    }
                }
            }

            @Override
            public void onError(String tip) {
                forceFinish();
            }
        });

    }

    @Override
    protected void readIntentArgs(Bundle b) {
        // With no bundle, extJson stays null and databaseId stays 0.
        if (b != null) {
            extJson = b.getString("KEY_EXTJSON");
            databaseId = b.getLong("KEY_DATABASE_ID");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_confirm_home_invitation;
    }
}
