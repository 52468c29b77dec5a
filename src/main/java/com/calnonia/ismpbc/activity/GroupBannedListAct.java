/*
 * Lists the group members under a speaking ban for the group given by homeId and lets the user
 * lift a ban or start a new one. loadBannedMembers fills two lists from one server call: members
 * holds everyone returned, and bannedMembers holds the subset with a non-zero ban time. The
 * adapter shows bannedMembers by reference. Starting a ban chains two result requests: first an
 * eligible member is picked (10001), then the ban duration is chosen with that member's join time
 * (10002). The list reloads on every onResume, after each lifted ban and after a ban is set.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.util.ToastHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImCopyUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBannedListAct extends BaseActivity {
    /**
     * Read from the intent in readIntentArgs; the screen is force-finished when it is 0.
     */
    private long homeId;
    /**
     * Backs the adapter directly, so it is cleared and refilled in place and never replaced.
     */
    private ArrayList<AldeRioMember> bannedMembers = new ArrayList<>();
    private ArrayList<AldeRioMember> members = new ArrayList<>();
    /**
     * Holds the member picked in the 10001 result until it is passed on to the ban-duration
     * screen.
     */
    private CloudContact selectedMember;
    private BannedMemberAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_banned_list;
    }

    @Override
    protected void bindViews(View view) {
        initTopBar();
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new BannedMemberAdapter(bannedMembers);
        recyclerView.setAdapter(adapter);
    }


    private void initTopBar() {
        TopBarForMultiFunc topbar = findViewById(R.id.topbar);
        topbar.setTitleList("禁言列表");
        topbar.layoutTitleWithRight();
        topbar.showArrowBack();
        // A single right button with code 0, which onButtonClick handles.
        topbar.setRightButtons(new int[]{0});
        topbar.makeRootTransparent();
        topbar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onTitleClick(int index) {
            }

            @Override
            public void onMoodClick() {
            }

            @Override
            public void onButtonClick(int res) {
                // Code 99 closes the screen. Because 99 is not 0, the check below does nothing
                // more.
                if (res == 99) {
                    finish();
                }
                if (res == 0) {
                    //筛选出可被禁言的成员
                    List<AldeRioMember> targetMembers = ImCopyUtil.copyList(members);
                    for (Iterator<AldeRioMember> it = targetMembers.iterator(); it.hasNext(); ) {
                        AldeRioMember member = it.next();
                        if (member.isAboveManager()) {//移除管理员
                            it.remove();
                            continue;
                        }
                        // Matches by id against the current banned list; the break stops the
                        // search once the member has been removed.
                        for (AldeRioMember bannedMem : bannedMembers) {
                            if (bannedMem.getId() == member.getId()) {
                                it.remove();
                                break;
                            }
                        }
                    }
                    if (targetMembers.size() > 0) {
                        Intent it = new Intent(GroupBannedListAct.this, GroupOrdinaryMemberListAct.class);
                        it.putExtra("homeId", homeId);
                        // Mode 1 with request code 10001 returns the picked member to
                        // onActivityResult.
                        it.putExtra("BUNDLE_KEY_MODE", 1);
                        ActivityNavigator.startActivityForResult(self, it, 10001);
                    } else {
                        ToastUtil.showAltToast("群成员已全部被禁言");
                    }
                }
            }

            @Override
            public void onLogoClick() {


            }
        });
    }

    private class BannedMemberAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
        public BannedMemberAdapter(List<AldeRioMember> data) {
            super(R.layout.item_banned_member, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final AldeRioMember member) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(member);
            TextView name = helper.getView(R.id.name);
            name.setText(member.getName());
            TextView time = helper.getView(R.id.time);
            // A ban time of -1 is shown as permanent; any other value is formatted as the expiry
            // time.
            time.setText("到期时间：" + (member.getBanTime() == -1 ? "永久" : DateUtil.formatTime(member.getBanTime())));
            helper.getView(R.id.removeBanned).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeBanned(member.getId(), member.getName());
                }
            });
        }
    }

    private void refreshMembers() {
        loadBannedMembers();
    }

    //加载列表
    private void loadBannedMembers() {
        // Only the entries in this one response are loaded; no further pages are requested.
        AldeRioApi.getMemberList(homeId, -1, 0, 200, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                ToastHelper.showMessage(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // bannedMembers is filled only together with members, so when members is empty it
                // is empty too and skipping the clear does no harm.
                if (members.size() > 0) {
                    members.clear();
                    bannedMembers.clear();
                }
                JSONArray array = response.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        AldeRioMember member = new AldeRioMember(array.optJSONObject(i));
                        members.add(member);
                        // Any non-zero ban time counts as banned, including -1, which the adapter
                        // shows as permanent.
                        if (member.getBanTime() != 0) {
                            bannedMembers.add(member);
                        }
                    }
                }
                // Runs even when the response has no list, so after a clear the screen shows an
                // empty list.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void removeBanned(long accountId, String name) {
        AldeRioApi.removeBan(homeId, accountId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                showError(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // After a successful removal, waits 200 ms before showing the toast and reloading.
                new Handler().postDelayed(() -> onBanRemoved(name), 200);
            }

            void onBanRemoved(String name) {
                ToastUtil.showAltToast(name + " 解除禁言成功!");
                loadBannedMembers();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored at both steps.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 10001) {
            selectedMember = (CloudContact) data.getSerializableExtra("RETURN_SINGLE_SELECTED_MEMBER");
            long jointime = 0;
            // Looks up the join time by id. If nothing matches, it stays 0; if several match, the
            // last match wins.
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getId() == selectedMember.getId()) {
                    jointime = members.get(i).getJoinTime();
                }
            }
            Intent it = new Intent(this, GroupBannedTimeAct.class);
            it.putExtra("homeId", homeId);
            it.putExtra("BUNDLE_CLOUDCONTACT", selectedMember);
            it.putExtra("BUNDLE_JOINTIME", jointime);
            ActivityNavigator.startActivityForResult(self, it, 10002);
        } else if (requestCode == 10002) {
            // onResume already reloads when this screen returns; this reloads once more 1000 ms
            // later.
            new Handler().postDelayed(() -> refreshMembers(), 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also covers the first load, because onResume runs after the screen is created.
        loadBannedMembers();
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            homeId = bundle.getLong("homeId");
            // A missing homeId reads as 0L from the bundle, so the screen closes instead of
            // querying group 0.
            if (homeId == 0L) {
                forceFinish();
            }
        }
    }
}
