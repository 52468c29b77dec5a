/*
 * Loads one batch of a group's members and shows only those that pass a filter. The caller can
 * then either pick one or visit a member's page. bindViews sets up the top bar, the list and the
 * click handling, then starts loadMembers. The members list is shared with MemberAdapter and
 * refilled in place. The mode read from the intent decides both the title and what a tap does.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordinary members of a group ("homeId"): members that are neither manager nor owner and are
 * not banned. In mode 1 ("BUNDLE_KEY_MODE") a tapped member is returned with RESULT_OK as
 * "RETURN_SINGLE_SELECTED_MEMBER"; otherwise the member's page opens.
 */
public class GroupOrdinaryMemberListAct extends BaseActivity {
    /**
     * This is 0 when missing. It is passed both to the member request and to openPersonPageFrom.
     */
    private long homeId;
    /**
     * This defaults to 0 when absent; only the value 1 changes behavior.
     */
    private int mode;
    /**
     * This is the same instance as the adapter's data and is never reassigned, so clearing and
     * adding here is what the adapter shows.
     */
    private final ArrayList<AldeRioMember> members = new ArrayList<>();
    private MemberAdapter adapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_group_ordinary_member_list;
    }

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            homeId = extras.getLong("homeId");
            mode = extras.getInt("BUNDLE_KEY_MODE", 0);
        }
    }

    @Override
    protected void bindViews(View view) {
        Topbar topbar = findView(R.id.topbar);
        // Mode 1 titles the page as a picker; any other value gives the plain member list title.
        topbar.setTitleWithButtons(mode == 1 ? "选择成员" : "群成员", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onCenterClick(View v) {
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        adapter = new MemberAdapter(members);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View v, int position) {
                // Positions outside the loaded list are ignored.
                if (position < 0 || position >= members.size()) return;
                AldeRioMember member = members.get(position);
                if (mode == 1) {
                    Intent intent = new Intent();
                    // The whole member object goes into the intent as an extra, so AldeRioMember
                    // must be a type that Intent.putExtra accepts.
                    intent.putExtra("RETURN_SINGLE_SELECTED_MEMBER", member);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // homeId is passed along with the account to openPersonPageFrom.
                    ActivityNavigator.openPersonPageFrom(self, member.getAccountId(), homeId);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadMembers();
    }

    private void loadMembers() {
        // The request is made once, with the fixed arguments -1, 0 and 200. No further request
        // follows, so the list holds only what passes the filter from this one response.
        AldeRioApi.getMemberList(homeId, -1, 0, 200, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String error) {
                ToastHelper.showMessage(error);
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // The list is cleared before parsing, so a response without a "list" array empties
                // the page.
                members.clear();
                JSONArray array = response == null ? null : response.optJSONArray("list");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        AldeRioMember member = new AldeRioMember(array.optJSONObject(i));
                        // Members above manager level are dropped, as is any member with a nonzero
                        // ban time. For example, an ordinary member with ban time 0 is kept, but
                        // the same member with ban time 5 is left out.
                        if (!member.isAboveManager() && member.getBanTime() == 0) {
                            members.add(member);
                        }
                    }
                }
                // The whole list is redrawn after each load.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds each row's logo through CusPersonLogoView.bindContact and shows the name. Row taps are
     * handled by the listener set in bindViews.
     */
    private class MemberAdapter extends BaseQuickAdapter<AldeRioMember, BaseViewHolder> {
        MemberAdapter(List<AldeRioMember> data) {
            super(R.layout.item_group_ordinary_member, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioMember member) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(member);
            TextView name = helper.getView(R.id.name);
            name.setText(member.getName());
        }
    }
}
