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
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

/**
 * Shows a home invitation stored as extJson (x) on the IM message row y, and lets the user admit
 * the invitee. A is the home id and D is its privacy, both read from x.
 */
public class ConfirmHomeInvitationAct extends BaseActivity {

    private Topbar p;
    private CusPersonLogoView q;
    private TextView s;
    private TextView t;
    private CusPersonLogoView r;
    private TextView u;
    private TextView w;
    private TextView v;
    private String x;
    private long y;
    private long A;
    private AldeRioInfo z;
    private CloudContact B;
    private CloudContact C;
    private int D;

    /**
     * Clears extJson on row y so the stored message no longer carries the invitation. It then
     * turns the button into a grey, unclickable "handled" state. Running it twice repeats the same
     * writes.
     */
    private void markAsHandled() {
        ContentValues values = new ContentValues();
        values.put("extJson", "");
        ImDbHelper.updateImById(self, y, values);
        w.setTextColor(self.getResources().getColor(R.color.public_bg_color_999999));
        w.setText("已处理");
        w.setBackgroundResource(R.drawable.cus_gray_f2f2f2_radius_1000dp);
        w.setOnClickListener(null);
        w.setClickable(false);
    }

    private void initTopbar() {
        p = (Topbar) findViewById(R.id.topbar);
        p.setTitle("邀请详情");
        p.setmListener(new Topbar.TopbarListener() {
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
        q = (CusPersonLogoView) findViewById(R.id.inviter_logo);
        s = (TextView) findViewById(R.id.inviter_name);
        t = (TextView) findViewById(R.id.des);

        r = (CusPersonLogoView) findViewById(R.id.be_invited_logo);
        u = (TextView) findViewById(R.id.be_invited_name);
        w = (TextView) findViewById(R.id.confirm_btn);
        v = (TextView) findViewById(R.id.content);

        final JSONObject homeJson = JsonUtil.getField(x, "home", JSONObject.class);
        A = homeJson.optLong("id");
        D = homeJson.optInt("privacy");
        // Only privacy 0 replaces the content text; any other value keeps the layout's own text.
        if (D == 0) {
            v.setText("邀请1位朋友加入客厅");
        }
        // 获取邀请人信息
        JSONObject inviterJson = JsonUtil.getField(x, "inviteProfileSimple", JSONObject.class);
        B = CloudContact.toCloudContact(inviterJson, "");
        final String inviterName = inviterJson.optString("nickname");
        inviterJson.optString("logo");
        final long inviterAid = inviterJson.optLong("aid");
        // 获取邀请理由
        String reason = JsonUtil.getField(x, "reason", String.class);
        // 绑定邀请人数据
        s.setText(inviterName);
        q.bindContact(B);
        // The reason is wrapped in quotation marks only when it is non-empty; otherwise the line
        // stays blank.
        if (TextUtils.isEmpty(reason)) {
            t.setText("");
        } else {
            t.setText("“" + reason + "”");
        }
        // 点击进入邀请人个人页
        q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home id A goes along as the context for the person page.
                ActivityNavigator.openPersonPageFrom(self, inviterAid, A);
            }
        });

        // 获取被邀请人信息
        JSONObject inviteeJson = JsonUtil.getField(x, "sProfileSimple", JSONObject.class);
        C = CloudContact.toCloudContact(inviteeJson, "");
        String inviteeName = inviteeJson.optString("nickname");
        inviteeJson.optString("logo");
        // 绑定被邀请人基本数据
        final long inviteeAid = inviteeJson.optLong("aid");
        u.setText(inviteeName);
        r.bindContact(C);


        // 检查被邀请人是否已在客厅中
        loadHomeInfo();
        r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openPersonPageFrom(self, inviteeAid, A);
            }
        });
        // 加入操作
        w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // z stays null until loadHomeInfo's onLoaded fires, so early taps only show a
                // loading toast.
                if (z == null) {
                    ToastUtil.show("数据加载中");
                    return;
                }
                long inviteId = JsonUtil.getField(x, "inviteId", Long.class);
                long dealId = JsonUtil.getField(x, "dealId", Long.class);

                // The home id is read from x again; it is the same "home" id already held in A.
                HomeApi.agreeHomeGuest((JsonUtil.getField(x, "home", JSONObject.class)).optLong("id"), inviteeAid, inviteId, dealId,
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
                                // After 300 ms, reloads the cached member list of z so it includes
                                // the newly admitted guest.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EntityCacheController.switchAccountCache().loadHomeMembers(z);
                                    }
                                }, 300);
                            }
                        });
            }
        });
    }

    /**
     * Loads home A. If the invitee is already a member, the invitation is marked handled. Only
     * onLoaded assigns z, which enables the button. Any error closes the screen.
     */
    private void loadHomeInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, A, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {
            }

            @Override
            public void onLoaded(AldeRioInfo data, boolean isForceOld, JSONObject json) {
                z = data;
                // Stops at the first member whose account id matches the invitee.
                for (int i = 0; i < data.getMemberList().size(); i++) {
                    if (((AldeRioMember) data.getMemberList().get(i)).getAccountId() == C.getAccountId()) {
                        markAsHandled();
                        break;
                    }
                }
            }

            @Override
            public void onRefreshed(AldeRioInfo data) {
                for (int i = 0; i < data.getMemberList().size(); i++) {
                    if (((AldeRioMember) data.getMemberList().get(i)).getAccountId() == C.getAccountId()) {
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
        // With no bundle, x stays null and y stays 0.
        if (b != null) {
            x = b.getString("KEY_EXTJSON");
            y = b.getLong("KEY_DATABASE_ID");
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_confirm_home_invitation;
    }
}
