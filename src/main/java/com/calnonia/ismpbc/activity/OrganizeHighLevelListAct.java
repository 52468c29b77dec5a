/*
 * Lists the higher-level organizations of the organization whose id comes in the bundle. bindViews
 * builds the adapter on upperOrgs. Each onResume refetches getHighLevelHomes and refills that same
 * list in place before notifyDataSetChanged, so coming back to the screen refreshes it. Each row
 * shows the creator's logo, the organization's full name, and the creator's name with the member
 * count.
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
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizeHighLevelListAct extends BaseActivity {

    private OrgListAdapter listAdapter;
    /**
     * Stays 0 if readIntentArgs gets a null bundle. It is passed to getHighLevelHomes on every
     * resume.
     */
    private long organizationId;
    private List<AldeRioInfo> upperOrgs = new ArrayList<>();

    /**
     * Replaces the contents of upperOrgs, the adapter's own list, with the server list. An empty or missing list
     * leaves the adapter untouched.
     */
    private void loadUpperOrgs() {
        AldeRioApi.getHighLevelHomes(organizationId, new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errinfo) {
                        // A failed request only toasts, so the rows from the previous load stay on
                        // screen.
                        ToastUtil.showToast(errinfo);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject jb) {
                        JSONArray array = jb.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            upperOrgs.clear();
                            for (int i = 0; i < array.length(); i++) {
                                AldeRioInfo aldeRioInfo = new AldeRioInfo(array.optJSONObject(i));
                                upperOrgs.add(aldeRioInfo);
                            }
                            onListLoaded();
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_org_highlevel_list;
    }

    @Override
    protected void bindViews(View parentView) {
        initTopbar(parentView);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(self));
        // The adapter holds upperOrgs itself, which is why loadUpperOrgs clears and refills it
        // instead of assigning a new list.
        listAdapter = new OrgListAdapter(upperOrgs);
        recyclerView.setAdapter(listAdapter);
    }

    protected void initTopbar(View parentView) {
        Topbar topbar = parentView.findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("上级组织");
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, including the first, so changes made on other screens appear
        // when the user returns.
        loadUpperOrgs();

        onListLoaded();
    }

    /**
     * The id is read only when savedInstanceState is non-null. A missing key gives 0, which shows
     * an error toast and closes the screen.
     */
    @Override
    protected void readIntentArgs(Bundle savedInstanceState) {
        super.readIntentArgs(savedInstanceState);
        if (savedInstanceState != null) {
            organizationId = savedInstanceState.getLong("BUNDLE_KEY_ORGANIZATION_ID", 0);
            if (organizationId == 0) {
                ToastUtil.showErrorToast("组织加载失败");
                forceFinish();
            }
        }
    }

    private void onListLoaded() {

    }


    private class OrgListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public OrgListAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_org_highlevel, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(item.getCreator());
            logo.setCoverRole(2);
            TextView name = helper.getView(R.id.org_name);
            name.setText(item.getFullName());
            TextView admin = helper.getView(R.id.admin_name);
            // The format gives "creator name / 成员 12人" for 12 members. %d needs getGuestNum to
            // return an integer type, or String.format throws IllegalFormatConversionException.
            admin.setText(String.format("%s / 成员 %d人", item.getCreator().getName(), item.getGuestNum()));
        }
    }


}
