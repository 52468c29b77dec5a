/*
 * Shows the sub-organizations of one organization as a vertical list. readIntentArgs takes the
 * organization id from the bundle, and initViews binds an adapter to homeInfos. Each onResume
 * sends AldeRioApi.getSubOrganizations for that id. The success callback refills that same
 * homeInfos list from the reply's "list" array and then tells the adapter to redraw.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class OrganizeLowLevelListAct extends BaseActivity {
    private LowLevelListAdapter adapter;
    /**
     * Owned by this activity but handed to the adapter at creation; the load callback fills this
     * same instance, so the adapter shows whatever it holds.
     */
    private List<AldeRioInfo> homeInfos = new ArrayList<>();

    /**
     * Keeps its default 0 when the bundle is null, since it is only assigned inside the null check
     * below.
     */
    private long organizationId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_org_lowlevel_list;
    }

    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            // A missing key also reads as 0 through the default, so an absent id and an explicit 0
            // both show the error toast and close the screen.
            if (organizationId == 0) {
                ToastUtil.showToast("组织加载失败");
                forceFinish();
            }
        }
    }

    @Override
    protected void initViews(View savedInstanceState) {
        initTopbar(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        // The adapter is built over the still-empty list; rows appear only after the first
        // successful load adds entries and calls notifyDataSetChanged.
        adapter = new LowLevelListAdapter(homeInfos);
        recyclerView.setAdapter(adapter);
    }

    protected void initTopbar(View view) {
        Topbar topbar = view.findViewById(R.id.topbar);
        topbar.setButtonsVisibility(true, false, false);
        topbar.setTitle("下级组织");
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

    private void refreshList() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so coming back from another screen fetches the
        // sub-organizations again.
        loadLowLevelList();
        refreshList();

    }

    private void loadLowLevelList() {
        AldeRioApi.getSubOrganizations(organizationId, new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object o, String s) {
                ToastUtil.showErrorToast(s);
            }

            @Override
            public void onSuccess(Object o, JSONObject data) {
                JSONArray members = data.optJSONArray("list");
                // A missing or empty "list" skips the block entirely, so rows from an earlier load
                // stay on screen unchanged.
                if (members != null && members.length() > 0) {
                    // the list is reloaded on every resume, so drop the previous entries
                    homeInfos.clear();
                    for (int i = 0; i < members.length(); i++) {
                        AldeRioInfo aldeRioInfo = new AldeRioInfo(members.optJSONObject(i));
                        homeInfos.add(aldeRioInfo);
                    }
                    refreshList();
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private class LowLevelListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public LowLevelListAdapter(List<AldeRioInfo> data) {
            // Each row is inflated from item_org_highlevel and filled in convert.
            super(R.layout.item_org_highlevel, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, AldeRioInfo item) {
            CusPersonLogoView logoView = holder.getView(R.id.logo);
            logoView.setPerson(item.getCreator());
            logoView.setLogoType(2);
            TextView org_name = holder.getView(R.id.org_name);
            org_name.setText(item.getFullName());
            TextView admin_name = holder.getView(R.id.admin_name);
            // The second line joins the creator's name and the member count; for example, a
            // getGuestNum() of 12 ends the text with "/ 成员 12人".
            admin_name.setText(String.format("%s / 成员 %d人", item.getCreator().getName(), item.getGuestNum()));
        }

    }


}
