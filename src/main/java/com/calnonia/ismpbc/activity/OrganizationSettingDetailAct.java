/*
 * Shows an organization's detail page: name, logo, description, member and level counts, the
 * subscribed-contact list, and links to related list, report, chat-setting and manager screens.
 * The organization id read from the intent drives everything. Each onResume fires four independent
 * requests through loadOrganizationData, and their callbacks fill the views in whatever order they
 * return. Cached organization info feeds bindOrgInfo, the level-id request feeds setLevelCounts,
 * the subscribed list fills managerList for the adapter, and the member list decides whether the
 * manager entry is shown. Tapping delete calls exitOrganization, which closes the page once the
 * server confirms.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.SpreadWay;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.PageNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.GroupReportModel;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.Toaster;

public class OrganizationSettingDetailAct extends BaseActivity implements View.OnClickListener {
    private CusSettingBar reportBar;
    private LinearLayout followLayout, deleteLayout;
    private TextView subscribedNumView, totalNumView, highLevelNumView, lowLevelNumView, descriptionView;
    private View managerEntryView;
    /**
     * Shared by reference with subscribedAdapter, so the subscribed-list callback changes it in
     * place and then notifies the adapter; it is also the list forwarded to the manager list
     * screen.
     */
    private List<CloudContact> managerList = new ArrayList<>();
    private SubscribedContactAdapter subscribedAdapter;
    /**
     * Read from the intent; 2 picks the shorter title in bindViews, and the value is forwarded
     * unchanged to the manager list screen.
     */
    private int managerType;
    /**
     * Zero means no id was supplied, and readIntentArgs closes the page in that case.
     */
    private long orgId;
    private Channel channel;
    /**
     * Latest organization info from the cache fetch; bindOrgInfo reads every field it displays
     * from here.
     */
    private AldeRioInfo orgInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.act_organise_setting_detail;
    }

    @Override
    protected void bindViews(View v) {
        ((Topbar) findViewById(R.id.topbar)).setupTitle(managerType == 2 ? "详细页" : "组织详细页", 0, null);
        reportBar = findViewById(R.id.report);
        reportBar.setOnClickListener(this);
        followLayout = findViewById(R.id.ll_follow);
        followLayout.setOnClickListener(this);
        deleteLayout = findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager((self)));
        subscribedAdapter = new SubscribedContactAdapter(managerList);
        recyclerView.setAdapter(subscribedAdapter);
        findViewById(R.id.rl_subscribed).setOnClickListener(this);
        findViewById(R.id.rl_highLevelNum).setOnClickListener(this);
        findViewById(R.id.rl_lowLevelNum).setOnClickListener(this);
        findViewById(R.id.rl_totalNum).setOnClickListener(this);
        // The level count views are found here so setLevelCounts can write them even if its
        // callback arrives before bindOrgInfo; descriptionView and totalNumView are found later,
        // in bindOrgInfo.
        subscribedNumView = findViewById(R.id.subscribedNum);
        highLevelNumView = findViewById(R.id.highLevelNum);
        lowLevelNumView = findViewById(R.id.lowLevelNum);
        managerEntryView = findViewById(R.id.rl_org_mgr);
        // Hidden until the member-list request finds the current user at manager level or above;
        // its click listener is attached only then.
        managerEntryView.setVisibility(View.GONE);
        findViewById(R.id.rl_org_chat_setting).setOnClickListener(this);
    }

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        if (args != null) {
            // A missing id defaults to 0, which counts as a load failure: the user sees a tip and
            // the page is force-finished.
            orgId = args.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            managerType = args.getInt("BUNDLE_KEY_MANAGER_TYPE");
            if (orgId == 0) {
                Toaster.showTip("组织加载失败");
                forceFinish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with request code 18 and non-null data is handled; the description
        // returned under "return_value" is stored on channel, shown, and passed to
        // RmsgModifyChannelInfo.updateChannel.
        if (requestCode == 18 && data != null) {
            String des = data.getStringExtra("return_value");
            channel.setDes(des);
            descriptionView.setText(channel.getDes());
            RmsgModifyChannelInfo.updateChannel(channel);
        }
    }

    @Override
    public void onClick(View view) {
        // Most branches reuse this one Intent, each setting its target class and passing the
        // organization id under BUNDLE_KEY_ORGANIZATION_ID.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_cancel_follow: // 取消关注
                channel.getFollowFlag();
                break;
            case R.id.ll_delete:
                exitOrganization();
                break;
            case R.id.ll_follow: //申请关注
                intent.setClass(self, OrganizeApplyForLowLevelAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                ActivityNavigator.startActivity(self, intent);
                break;
            case R.id.report://举报
                // The report model carries only the organization id, set as its home id.
                GroupReportModel reportModel = new GroupReportModel();
                reportModel.setHomeId(orgId);
                PageNavigator.openReport(self, 1, reportModel);
                break;
            case R.id.rl_highLevelNum:
                intent.setClass(self, OrganizeHighLevelListAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                ActivityNavigator.startActivity(self, intent);
                break;
            case R.id.rl_lowLevelNum:
                intent.setClass(self, OrganizeLowLevelListAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                ActivityNavigator.startActivity(self, intent);
                break;
            case R.id.rl_org_chat_setting:
                // Chat settings receive the same organization id, but under the room key
                // ARG_ROOM_ID.
                Intent chatSettingIntent = new Intent();
                chatSettingIntent.setClass(self, TalkGroupIMSettingAct.class);
                chatSettingIntent.putExtra("ARG_ROOM_ID", orgId);
                ActivityNavigator.startActivity(self, chatSettingIntent);
                break;
            case R.id.rl_org_mgr:
                intent.setClass(self, OrganizeManagerListAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                // Passes the subscribed contacts currently in managerList; the cast compiles and
                // runs because the field holds an ArrayList, which implements Serializable.
                intent.putExtra("BUNDLE_KEY_MANAGER_LIST", (Serializable) managerList);
                intent.putExtra("BUNDLE_KEY_MANAGER_TYPE", managerType);
                ActivityNavigator.startActivity(self, intent);
                break;
            case R.id.rl_subscribed:
                intent.setClass(self, OrganizeSubscribedListAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                ActivityNavigator.startActivity(self, intent);
                break;
            case R.id.rl_totalNum:
                intent.setClass(self, OrganizeSubscriberListAct.class);
                intent.putExtra("BUNDLE_KEY_ORGANIZATION_ID", orgId);
                ActivityNavigator.startActivity(self, intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes counts and lists after the user returns from any
        // screen opened in onClick.
        loadOrganizationData();
    }

    private void loadOrganizationData() {
        // Asks the cache controller for the organization's AldeRioInfo; of the four callbacks,
        // only onLoaded does anything.
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, orgId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {

            }

            @Override
            public void onError(String error_msg) {

            }

            @Override
            public void onRefreshed(AldeRioInfo rModel) {

            }

            @Override
            public void onLoaded(AldeRioInfo rModel, boolean isFullData, JSONObject json) {
                orgInfo = rModel;
                // A negative status marks a removed organization, so the page shows a tip and
                // finishes without binding any views.
                if (orgInfo.getStatus() < 0) {
                    Toaster.showTip("该组织已删除");
                    OrganizationSettingDetailAct.this.finish();
                    return;
                }
                bindOrgInfo();
            }
        });
        // Level counts come from comma-separated id strings; for example, an upHomeIds value of
        // "3,7,9" splits into three elements and shows 3.
        AldeRioApi.getLevelHomeIds(orgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object target, String errMsg) {
                Toaster.showMessage(errMsg);
            }

            @Override
            public void onSuccess(Object target, JSONObject jsonObject) {
                String upHomeIdsStr = jsonObject.optString("upHomeIds");//上级组织IDS
                String downHomeIdsStr = jsonObject.optString("downHomeIds");//下级组织IDS
                String[] upHomeIdsArr = upHomeIdsStr.split(",");
                String[] downHomeIdsArr = downHomeIdsStr.split(",");
                // These are written as bare numbers, while bindOrgInfo writes the same views as
                // "(n)". The level views are looked up in bindViews.
                setLevelCounts(upHomeIdsArr.length, downHomeIdsArr.length);
            }
        });
        // Only a non-empty list replaces managerList; an empty or missing list leaves the previous
        // contents and count on screen.
        AldeRioApi.getSubscribedList(orgId, "", new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object target, JSONObject jsonObject) {
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    if (managerList.size() > 0)
                        managerList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmpObj = array.optJSONObject(i);
                        CloudContact contact = CloudContact.toCloudContact(tmpObj, "");
                        managerList.add(contact);
                    }
                    setSubscribedCount(managerList.size());
                    subscribedAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object target, String errMsg) {
                Toaster.showMessage(errMsg);
            }
        });

        // Scans the returned member page for a member at manager level or above whose id equals
        // the current user's id.
        AldeRioApi.getMemberList(orgId, -1, 0, 200, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object target, JSONObject jsonObject) {
                JSONArray array = jsonObject.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        AldeRioMember member = new AldeRioMember(array.optJSONObject(i));
                        if (member.isAboveManager()) {
                            // Returns on the first match, leaving the entry shown; finishing the
                            // loop without a match, or getting no members, hides it.
                            if (member.getId() == GroupApplication.getInstance2().getUserId()) {
                                setManagerEntryVisible(true);
                                return;
                            }
                        }
                    }
                    setManagerEntryVisible(false);
                } else
                    setManagerEntryVisible(false);
            }

            @Override
            public void onFailure(Object target, String errMsg) {

            }
        });
    }

    private void exitOrganization() {
        // Runs as soon as the delete row is tapped. On success the page closes; on failure the
        // server message is shown and the page stays open.
        AldeRioApi.deleteAndExitHome(orgId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object target, String errMsg) {
                Toaster.showMessage(errMsg);
            }

            @Override
            public void onSuccess(Object target, JSONObject jsonObject) {
                ToastUtil.showToast("您成功删除并退出!");
                OrganizationSettingDetailAct.this.finish();
            }
        });
    }

    /**
     * Showing the entry also registers this activity as its click listener, which routes taps to
     * the rl_org_mgr branch of onClick; a view set to GONE receives no taps, so hiding needs no
     * listener change.
     */
    private void setManagerEntryVisible(boolean need) {
        if (need) {
            managerEntryView.setVisibility(View.VISIBLE);
            managerEntryView.setOnClickListener(this);
        } else {
            managerEntryView.setVisibility(View.GONE);
        }
    }

    /**
     * Both this method and bindOrgInfo write the two level views, so whichever runs last decides
     * the counts shown.
     */
    private void setLevelCounts(int higherNum, int lowerNum) {
        highLevelNumView.setText(String.valueOf(higherNum));
        lowLevelNumView.setText(String.valueOf(lowerNum));
    }

    private void setSubscribedCount(int count) {
        // For example, 3 subscribed contacts display as "(3)".
        subscribedNumView.setText(String.format("(%d)", count));
    }

    /**
     * 绑定组织信息
     */
    private void bindOrgInfo() {
        MultiLogoView logo = findViewById(R.id.channelLogo);
        int guestCount = 0;
        // The guest count is passed to the logo view only when the organization has no logo of its
        // own; otherwise it stays 0.
        if (TextUtils.isEmpty(orgInfo.getLogo())) {
            guestCount = orgInfo.getGuestNumFirstCheckListSize();
        }
        logo.setImages(orgInfo.getChatGroupLogos(), guestCount);
        TextView nameTv = findViewById(R.id.orgName);
        nameTv.setText(orgInfo.getName());
        // descriptionView is first looked up here, so it is usable only after the organization has
        // loaded once.
        descriptionView = findViewById(R.id.orgDescription);
        descriptionView.setText(orgInfo.getDes());

        totalNumView = findViewById(R.id.totalNum);

        totalNumView.setText(String.format("(%d)", orgInfo.getTotalNum()));
        // These overwrite any values setLevelCounts has already written, using the father and son
        // counts from the cached info.
        highLevelNumView.setText(String.format("(%d)", orgInfo.getFatherCount()));
        lowLevelNumView.setText(String.format("(%d)", orgInfo.getSonCount()));
    }

    /**
     * Binds each subscribed contact's logo and name, plus a line listing the names of that
     * contact's spread ways.
     */
    private class SubscribedContactAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public SubscribedContactAdapter(List<CloudContact> list) {
            super(R.layout.item_org_subscribed, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CloudContact item) {
            CusPersonLogoView cusPersonLogoView = helper.getView(R.id.logo);
            cusPersonLogoView.bindContact(item);
            TextView name = helper.getView(R.id.name);
            name.setText(item.getName());
            List<SpreadWay> list = item.getSpreadWays();
            StringBuffer buffer = new StringBuffer();
            // Names are joined with "、" and no trailing separator: ways named A and B give
            // "所在组织：A、B", and an empty list gives just the prefix.
            for (int i = 0; i < list.size(); i++) {
                SpreadWay way = list.get(i);
                if (i != list.size() - 1)
                    buffer.append(way.getName() + "、");
                else
                    buffer.append(way.getName());
            }
            TextView listTv = helper.getView(R.id.sublist);
            listTv.setText(String.format("所在组织：%s", buffer.toString()));
        }
    }
}
