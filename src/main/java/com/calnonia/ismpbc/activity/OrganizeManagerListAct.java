/*
 * Management screen for an organization, or for a group when the bundle's manager type is 2; the
 * type switches titles, the nickname row and the invite switch. Each onResume loadData sends two
 * separate requests that can finish in either order. One fills the manager list, keeping only
 * members above manager level. The other loads the AldeRioInfo that drives refreshSettingViews.
 * Switch changes come back through onCheckChanged, which calls the server and then either reverts
 * the switch or writes the new value into homeInfo. Row clicks open other screens, passing
 * organizationId under "homeId".
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusSettingBar;
import com.calnonia.core.widget.view.SwitchButton;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.HomeApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

/**
 * Acts as the listener for its own switches and clickable rows. onCheckChanged tells switches
 * apart by object identity, and onClick tells rows apart by view id.
 */
public class OrganizeManagerListAct extends BaseActivity implements CusSettingBar.OnCheckChangeListener, View.OnClickListener {
    private static final String TAG = OrganizeManagerListAct.class.getSimpleName();
    /**
     * Shared with memberAdapter, which displays this exact list; loadData clears and refills it in
     * place.
     */
    private List<AldeRioMember> members = new ArrayList<>();
    private MemberListAdapter memberAdapter;

    private long organizationId;
    /**
     * Value 2 selects the group variant; any other value, including the default 1, selects the
     * organization variant.
     */
    private int managerType;

    private CusSettingBar notDisturbBar;//免打扰
    private CusSettingBar bannedAllBar;//全员禁言
    private CusSettingBar inviteBar;//邀请开关
    /**
     * Null until the first onLoaded callback of the entity fetch; refreshSettingViews and the
     * switch success callbacks read it.
     */
    private AldeRioInfo homeInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.act_org_manager_list;
    }


    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            List managerList = (List) savedInstanceState.getSerializable("BUNDLE_KEY_MANAGER_LIST");
            managerType = savedInstanceState.getInt("BUNDLE_KEY_MANAGER_TYPE", 1);
            // As in the sub-organization screen, a missing id reads as 0 and closes the screen;
            // nothing is checked when the bundle itself is null.
            if (organizationId == 0) {
                forceFinish();
            }
        }
    }

    @Override
    protected void initViews(View savedInstanceState) {
        initTopbar(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        memberAdapter = new MemberListAdapter(members);
        recyclerView.setAdapter(memberAdapter);
        TextView mgr_title =  findViewById(R.id.mgr_title);
        TextView in_group_title =  findViewById(R.id.in_group_title);
        View rl_myname =  findViewById(R.id.rl_myname);
        // Looked up here, unlike the other switches, because its visibility depends only on
        // managerType. It also gets its listener now, before any homeInfo exists.
        inviteBar = findViewById(R.id.invite_permission);
        inviteBar.setCheckBoxStateChangeListener(this);
        if (managerType == 2) {
            mgr_title.setText("群管理团队");
            in_group_title.setText("我在本群的昵称");
            rl_myname.setVisibility(View.GONE);
            inviteBar.setVisibility(View.VISIBLE);
        } else {
            mgr_title.setText("组织管理团队");
            in_group_title.setText("我在本组织的昵称");
            rl_myname.setVisibility(View.VISIBLE);
            inviteBar.setVisibility(View.GONE);
        }
        View rl_mgrList = findViewById(R.id.rl_mgrList);
        rl_mgrList.setOnClickListener(this);

    }

    protected void initTopbar(View view) {
        Topbar topbar = view.findViewById(R.id.topbar);
        topbar.setButtonsVisibility(true, false, false);
        // Reads managerType, so it relies on readIntentArgs having already run.
        topbar.setTitle(managerType == 2 ? "群管理" : "组织管理");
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
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // The member request and the entity fetch below are started together and do not wait for
        // each other.
        AldeRioApi.getHomeMembers(organizationId, -1, 0, 200, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object o, String s) {

            }

            @Override
            public void onSuccess(Object o, JSONObject data) {
                JSONArray members = data.optJSONArray("list");
                if (members != null && members.length() > 0) {
                    // A reload replaces the previous entries; if the reply's list is missing or
                    // empty, the old entries and count stay as they were.
                    if (OrganizeManagerListAct.this.members.size() > 0) {
                        OrganizeManagerListAct.this.members.clear();
                    }
                    for (int i = 0; i < members.length(); i++) {
                        AldeRioMember member = new AldeRioMember(members.optJSONObject(i));
                        // Only members whose isAboveManager() is true are listed. If 3 of 50
                        // returned members qualify, the list shows 3 rows and the header shows
                        // "(3)".
                        if (member.isAboveManager()) {
                            OrganizeManagerListAct.this.members.add(member);
                        }
                    }
                    updateMemberCount();
                    memberAdapter.notifyDataSetChanged();
                }

            }
        });
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, organizationId, false, new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
            @Override
            public void onNotCached() {

            }

            @Override
            public void onLoaded(AldeRioInfo newObj, boolean isFromCache, JSONObject extraData) {
                // Each onLoaded replaces homeInfo and redraws every setting view from it.
                homeInfo = newObj;
                refreshSettingViews();
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onRefreshed(AldeRioInfo result) {

            }
        });
    }

    private void updateMemberCount() {
        TextView mgrNum = findViewById(R.id.mgrNum);
        // Counts only the filtered managers in members, not every member in the reply.
        mgrNum.setText(String.format("(%d)", members.size()));
    }

    /**
     * 相关设置
     */
    private void refreshSettingViews() {
        TextView myName = findViewById(R.id.myName);
        // A null simple profile shows an empty nickname instead of failing.
        myName.setText(homeInfo.getProfileSimple() == null ? "" : homeInfo.getProfileSimple().getName());//我在本组织的昵称
        CusSettingBar creator_trans_frame = findViewById(R.id.creator_trans_frame);//创建者才有资格显示
        // The transfer entry is shown, and made clickable, only when the organization's creator id
        // equals the signed-in user's id; for anyone else it is hidden and gets no listener.
        if (homeInfo.getCreator().getId() == GroupApplication.getInstance2().getUserId()) {
            creator_trans_frame.setVisibility(View.VISIBLE);
            creator_trans_frame.setOnClickListener(this);
        } else {
            creator_trans_frame.setVisibility(View.GONE);
        }
        ToastUtil.log(TAG, "refreshSelfNameView: " + homeInfo.getStatus());

        notDisturbBar = findViewById(R.id.notDisturb);
        notDisturbBar.setCheckBoxState(homeInfo.isMute());
        notDisturbBar.setCheckBoxStateChangeListener(this);

        bannedAllBar = findViewById(R.id.bannedAll);
        // The all-muted switch is on exactly when the status is 2. onCheckChanged writes 2 when it
        // is turned on and 0 when it is turned off.
        bannedAllBar.setCheckBoxState(homeInfo.getStatus() == 2 ? true : false);
        bannedAllBar.setCheckBoxStateChangeListener(this);

        CusSettingBar bannedList = findViewById(R.id.bannedList);
        bannedList.setOnClickListener(this);

        // The invite switch is inverted against the flag. Flag 0 shows it on, and turning it off
        // sends and stores 1.
        inviteBar.setCheckBoxState(homeInfo.getApprovalFlag() == 0 ? true : false);
    }


    @Override
    public void onCheckChanged(CusSettingBar view, SwitchButton switchButton, boolean checked) {
        // The three branches compare the view against the field references set in initViews and
        // refreshSettingViews.
        if (view == notDisturbBar) {
            //免打扰
        } else if (view == bannedAllBar) {
            //全员禁言
            AldeRioApi.setHomeStatus(organizationId, checked ? 2 : 0, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object o, String s) {
                    // On failure the switch is put back to its previous position, and homeInfo is
                    // left untouched, so the screen matches the unchanged server value.
                    bannedAllBar.setCheckBoxState(!checked);
                }

                @Override
                public void onSuccess(Object o, JSONObject data) {
                    // The local status changes only after the server accepts it, so homeInfo
                    // follows the server's value.
                    homeInfo.setStatus(checked ? 2 : 0);
                    EntityCacheController.scheduleChangeNotify();
                }
            });
        } else if (view == inviteBar) {
            //邀请开关
            HomeApi.updatePrice(organizationId, 0.0, !checked ? 1 : 0, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object o, String s) {
                    // Reverts the invite switch on failure in the same way the all-muted switch
                    // does.
                    inviteBar.setCheckBoxState(!checked);
                }

                @Override
                public void onSuccess(Object o, JSONObject data) {
                    homeInfo.setApprovalFlag(!checked ? 1 : 0);
                    EntityCacheController.scheduleChangeNotify();
                }
            });

        }
    }

    private class MemberListAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {

        public MemberListAdapter(List<AldeRioMember> data) {
            // Rows use item_org_manager; members already holds only the filtered managers.
            super(R.layout.item_org_manager, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, AldeRioMember item) {
            CusPersonLogoView logoView = holder.getView(R.id.logo);
            logoView.setPerson(item);
            logoView.setLogoType(2);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            TextView name = holder.getView(R.id.name);
            name.setText(item.getName());
            RelativeLayout rl_cm_bg =  holder.getView(R.id.rl_cm_bg);

            TextView creator_or_mgr = holder.getView(R.id.creator_or_mgr);
            // A real title of 1 shows the creator label with one background, and 2 shows the
            // manager label with another. Any other value hides the label.
            if (item.getRealTitle() == 1) {
                creator_or_mgr.setText("创建者");
                rl_cm_bg.setBackgroundResource(R.drawable.cus_rect_157efb_radius25_right_area);
            } else if (item.getRealTitle() == 2) {
                creator_or_mgr.setText("管理员");
                rl_cm_bg.setBackgroundResource(R.drawable.cus_rect_f47b0f_radius25_right_area);
            } else {
                creator_or_mgr.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Every target screen receives organizationId under the "homeId" extra; the transfer
        // screen also receives KEY_HOME_PRIVACY set to 6.
        switch (v.getId()) {
            case R.id.rl_mgrList:
                //群管团队
                Intent mgrTeam=new Intent(self, GroupManagementTeamAct.class);
                mgrTeam.putExtra("homeId", organizationId);
                startActivity(mgrTeam);
                break;
            // This id only gets this listener when the current user is the creator, so this case
            // is reached only from the creator's view.
            case R.id.creator_trans_frame:
                //转让组织
                Intent intent = new Intent(self, OrganizeAdminTransfer.class);
                intent.putExtra("homeId", organizationId);
                intent.putExtra("KEY_HOME_PRIVACY", 6);
                startActivity(intent);
                break;
            case R.id.bannedList:
                //禁言名单
                Intent gag = new Intent(self, GroupBannedListAct.class);
                gag.putExtra("homeId", organizationId);
                startActivity(gag);
                break;
        }
    }
}
