/*
 * Shows an organization's members and lets the user invite more. Each resume runs two separate
 * loads. One fetches the organization info into homeInfo and rebuilds the MyFilter from it. The
 * other replaces the contents of the shared members list that MemberAdapter renders and puts the
 * count in the title. Invites either share a link to a chat platform, open the QR code screen, or
 * open a contact picker whose selection returns in onActivityResult. There, homeInfo's approval
 * flag decides whether a reason dialog comes first, and a successful invite reloads the members
 * and grows the cached total.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.filter.AbsFilter;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.share.myShare.ShareContent;
import com.calnonia.util.ActivityStarter;
import com.calnonia.util.DateUtil;
import com.calnonia.util.SharedPrefUtils;
import com.calnonia.util.StringUtil;
import app.config.ServerUrls;
import platform.AppInstallUtil;
import app.account.BaseApplication;
import app.share.ShareHelper;
import com.calnonia.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子-成员列表
 */
public class OrganizeSubscriberListAct extends BaseActivity implements View.OnClickListener {
    private OrganizeSubscriberListAct.MemberAdapter adapter;
    private long organizationId;
    /**
     * Null until the first load reports back. MemberAdapter reads it for the creator tag and
     * onActivityResult reads it for the approval flag, and both check for null.
     */
    private AldeRioInfo homeInfo;
    /**
     * Rebuilt from homeInfo on every load and handed to the contact picker under ARG_FILTER. It
     * stays null until the first load reports back.
     */
    private MyFilter filter;
    /**
     * Backing list of the adapter. loadMembers clears and refills this same instance, so the
     * adapter keeps seeing the current rows after notifyDataSetChanged.
     */
    private List<AldeRioMember> members = new ArrayList<>();
    private TopBarForMultiFunc topBar;


    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_subscriber_list;
    }

    /**
     * The id is read only from the saved-state bundle. If that bundle exists but holds no id, the
     * default 0 closes the screen. With a null bundle, organizationId keeps its field default of
     * 0.
     */
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);

        if(savedInstanceState != null){
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID",0);

            if(organizationId == 0){
                forceFinish();
            }
        }

    }

    protected void initTopBar(View v) {
        topBar = v.findViewById(R.id.topbar);
        topBar.setTitleList("成员列表");
        topBar.showArrowBack();
        topBar.layoutTitleWithRight();
        // Only button id 99 does anything. Title, logo and mood clicks are ignored.
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int id) {
                // 99: back button
                if(id == 99){
                    finish();
                }
            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onMoodClick() {

            }
        });
    }

    /**
     * Binds the list to members and routes all five invite views to this activity's onClick.
     */
    @Override
    protected void bindViews(View v) {
        initTopBar(v);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        recyclerView.setAdapter(adapter = new MemberAdapter(members));

        findViewById(R.id.self_invite).setOnClickListener(this);

        findViewById(R.id.wechat_invite).setOnClickListener(this);
        findViewById(R.id.wechat_friend_invite).setOnClickListener(this);
        findViewById(R.id.qq_friend_invite).setOnClickListener(this);
        findViewById(R.id.qrcode_invite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_invite:
                // The picker gets the current filter, and its selection comes back under request
                // code 10098, which onActivityResult matches.
                Intent intent = new Intent(self, OrganizeSelectUserSubscribe.class);
                intent.putExtra("INTENT_TOPBAR_TITLE", "添加成员");
                intent.putExtra("ARG_FILTER", filter);
                ActivityStarter.startForResult(self, intent, 10098);
                break;
            case R.id.wechat_invite:
                shareInvite("Wechat");
                break;
            case R.id.wechat_friend_invite:
                shareInvite("WechatMoments");
                break;
            case R.id.qq_friend_invite:
                shareInvite("QQ");
                break;
            case R.id.qrcode_invite:

                Intent qrCodeIntent = new Intent(self, OrganizeQRCodeAct.class);
                // Passed under the same key that readIntentArgs reads here, so the QR screen
                // receives this organization.
                qrCodeIntent.putExtra("BUNDLE_KEY_ORGANIZATION_ID",organizationId);

                ActivityStarter.start(self, qrCodeIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the picker or the
        // QR screen.
        loadMembers();
    }

    private void loadMembers() {
        // Only onLoaded acts. Not-cached, refreshed and error callbacks leave homeInfo and filter
        // as they were.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, organizationId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {

            @Override
            public void onLoaded(AldeRioInfo result, boolean isFromServer, JSONObject extraObj) {
                homeInfo = result;
                // The filter keeps a reference to this result, so the picker hides whoever is in
                // this info's member list.
                filter = new MyFilter(homeInfo);
            }

            @Override
            public void onNotCached() {

            }

            @Override
            public void onRefreshed(AldeRioInfo result) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        });

        AldeRioApi.requestMemberList(organizationId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object reqContent, String errMsg) {
                ToastHelper.show(errMsg);
            }

            @Override
            public void onSuccess(Object reqContent, JSONObject result) {
                JSONArray memberArray = result.optJSONArray("list");
                // A missing or empty list returns early. The previous rows and title stay, so an
                // empty reply never clears the screen.
                if (memberArray != null && memberArray.length() > 0) {
                    if (members.size() > 0) {
                        members.clear();
                    }
                    for (int i = 0; i < memberArray.length(); i++) {
                        AldeRioMember member = AldeRioMember.homePersonJson(memberArray.optJSONObject(i));

                        members.add(member);
                    }

                    // For example, three parsed members give the title "成员列表(3)".
                    topBar.setTitleList(String.format("成员列表(%d)", members.size()));
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * "Wechat" and "WechatMoments" put the invite link in the WeChat URL, and "QQ" puts it in the
     * plain URL. Each shows a toast and returns early when the matching app is missing. Because
     * the platform is always set to key, the isNotEmpty check passes for any non-empty key.
     */
    private void shareInvite(String key) {
        ShareContent shareContent = new ShareContent();
        CloudContact node = GroupApplication.getInstance().getCurrentUser();

        if (key.equals("Wechat") || key.equals("WechatMoments")) {
            if (!AppInstallUtil.isWeChatInstalled(self)) {
                Toast.makeText(self, "请先安装微信~", Toast.LENGTH_SHORT).show();
                return;
            }
            shareContent.setWxUrl(buildInviteUrl(node.getResetQRCodeTime()));
        } else if (key.equals("QQ")) {
            if (!AppInstallUtil.isQQInstalled(self)) {
                Toast.makeText(self, "请先安装QQ~", Toast.LENGTH_SHORT).show();
                return;
            }
            shareContent.setUrl(buildInviteUrl(node.getResetQRCodeTime()));
        }

        shareContent.setTitle("邀请加入组织");
        shareContent.setContent(node.getName() + "邀请你加入组织");
        shareContent.setPicUrl(BaseApplication.getInstance().getLogoUrl());
        shareContent.setType(82);
        shareContent.setPlatform(key);

        if (StringUtil.isNotEmpty(shareContent.getPlatform())) {
            ShareHelper.share(self, shareContent.getPlatform(), false, shareContent);
        }
    }

    private String buildInviteUrl(long resetTime) {
        String inviteType = "1";
        // The registration code comes from shared preferences and is empty when never stored.
        // inviteType is always "1".
        String regCode = SharedPrefUtils.getString(self, "REG_CODE_NAME", "REG_CODE", "");
        // Example: account 42, reset time 1000 and reg code "AB" give
        // ".../friends.html?showAccountId=42&resetQRCodeTime=1000&inviteType=1&regCode=AB". Values
        // are appended without encoding.
        return ServerUrls.WEB_HOST + "/fanrenlian/invite-friends/friends.html?showAccountId=" +
                GroupApplication.getInstance().getAccountId() + "&resetQRCodeTime=" + resetTime + "&inviteType=" + inviteType + "&regCode=" + regCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled, and only for request code 10098. Other codes fall
        // through the switch untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10098:
                final ArrayList<CloudContact> selected = (ArrayList<CloudContact>) data
                        .getSerializableExtra("RETURN_KEY_SELECTED");

                // Account ids are joined with commas and the separator is skipped at the last
                // index. For example, ids 5, 7 and 9 give "5,7,9", and an empty selection gives
                // "".
                String accountIds = "";
                for (int i = 0; i < selected.size(); i++) {
                    accountIds += selected.get(i).getAccountId()
                            + (i == selected.size() - 1 ? "" : ",");
                }

                // Approval flag 0, or home info not loaded yet, routes the invite through a reason
                // dialog. Any other value invites directly.
                if(homeInfo == null || homeInfo.getApprovalFlag() == 0){
                    // accountIds is reassigned inside the loop, so the anonymous listener needs
                    // this effectively final copy.
                    String finalAccountIds = accountIds;
                    EditDialog editExpressDialog = new EditDialog.DialogBuilder(this.self).setMessage("创建者或管理员已启用“群成员邀请确认”，邀请好友进入群需向创建者和管理员描述理由。")
                            .setEditable(true)
                            .setMaxLength(200)
                            .setOkButton(new EditDialog.DialogBuilder.OnButtonClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, View contentView) {

                                    // The reason is trimmed and sent as typed, even when empty.
                                    // The 200-character cap comes from setMaxLength above.
                                    AldeRioApi.inviteMembersWithReason(organizationId, finalAccountIds, ((EditDialog) dialog).getEditText().getText().toString().trim(), new RoomApi.JsonCallback() {
                                        @Override
                                        public void onFailure(Object reqContent, String errMsg) {
                                            ToastHelper.show(errMsg);
                                        }

                                        @Override
                                        public void onSuccess(Object reqContent, JSONObject result) {
                                            com.calnonia.util.ToastUtil.showToast("添加成功!");
                                            loadMembers();
                                            AldeRioInfo cachedInfo = EntityCacheController.switchAccountCache()
                                                    .getModelById(AldeRioInfo.class, organizationId);
                                            // The cached total grows by the number picked, not by
                                            // what the server reports. It is saved so other
                                            // screens reading the cache see the new count. A home
                                            // that never reached the cache has no count to grow.
                                            if (cachedInfo != null) {
                                                cachedInfo.setTotalNum(cachedInfo.getTotalNum() + selected.size());
                                                EntityCacheController.saveCache();
                                            }
                                        }
                                    });

                                }
                            })
                            .create();
                    // The hint repeats the 200-character limit set on the builder.
                    editExpressDialog.getEditText().setHint("字数控制在200字以内");
                    editExpressDialog.show();
                }else {
                    // With a nonzero approval flag, members are invited with no reason. On success
                    // it shows the same toast, reloads the members and grows the cached total by
                    // the number selected.
                    AldeRioApi.inviteMembers(organizationId, accountIds, new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object reqContent, String errMsg) {
                            ToastHelper.show(errMsg);
                        }

                        @Override
                        public void onSuccess(Object reqContent, JSONObject result) {
                            com.calnonia.util.ToastUtil.showToast("添加成功!");
                            loadMembers();
                            AldeRioInfo cachedInfo = EntityCacheController.switchAccountCache()
                                    .getModelById(AldeRioInfo.class, organizationId);
                            cachedInfo.setTotalNum(cachedInfo.getTotalNum() + selected.size());
                            EntityCacheController.saveCache();
                        }
                    });


                }

                break;


        }

    }

    /**
     * needRemove returns true when the contact's account id equals that of any entry in homeInfo's
     * member list. A null homeInfo or an empty member list removes no one.
     */
    public static class MyFilter extends AbsFilter<CloudContact> {

        private AldeRioInfo homeInfo;

        public MyFilter(AldeRioInfo homeInfo) {
            this.homeInfo = homeInfo;
        }

        @Override
        public boolean needRemove(CloudContact contact) {
            if (homeInfo != null && !homeInfo.getMemberList().isEmpty()) {
                for (int i = 0; i < homeInfo.getMemberList().size(); i++) {
                    if (homeInfo.getMemberList().get(i).getAccountId() == contact.getAccountId()) {
                        return true;

                    }
                }
            }
            return false;
        }
    }

    private class MemberAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public MemberAdapter(List<AldeRioMember> data) {
            super(R.layout.item_org_subscriber, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final AldeRioMember item) {
            CusPersonLogoView cusPersonLogoView = helper.getView(R.id.logo);
            cusPersonLogoView.setPerson(item);
            if(homeInfo!= null && homeInfo.isCreator(item.getAccountId())) {
                cusPersonLogoView.showRoleTag(1);
            }

            TextView name =helper.getView(R.id.name);
            name.setText(item.getName());
            TextView time = helper.getView(R.id.time);
            time.setText(DateUtil.format(item.getJoinTime(), "yyyy/MM/dd"));
            TextView tv_submit = helper.getView(R.id.who_invite);

            // Visibility is set in both branches because rows are recycled. Without the GONE
            // branch, an inviter line could carry over to a member who has none.
            if(item.getInvitePersonSimple() != null) {
                tv_submit.setText(String.format("%s邀请进入",item.getInvitePersonSimple().getName() ));
                tv_submit.setVisibility(View.VISIBLE);
            }else{
                tv_submit.setVisibility(View.GONE);
            }
        }
    }

}
