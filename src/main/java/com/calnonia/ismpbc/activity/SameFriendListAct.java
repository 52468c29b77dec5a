/*
 * Shows the user's friends ranked by the sameFriendCount the server returns for each, labelled
 * with a coarse band instead of the number. loadSameFriends requests the friend list, rebuilds
 * entries from it, sorts them from the highest count to the lowest and refreshes the adapter built
 * on entries. It runs once from bindViews and again on each pull-down refresh. A failed request
 * shows the error and leaves the earlier entries in place. Tapping a row opens that person's page.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.calnonia.util.TipHelper;

public class SameFriendListAct extends BaseActivity {
    /**
     * Pairs a parsed contact with the sameFriendCount read from the same JSON entry.
     */
    private class SameFriendEntry {
        CloudContact contact;
        int sameFriendCount;
    }

    private class SameFriendAdapter extends BaseQuickAdapter<SameFriendEntry, BaseViewHolder> {

        public SameFriendAdapter(List<SameFriendEntry> data) {
            super(R.layout.item_same_friend_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SameFriendEntry item) {
            CusPersonLogoView logo = helper.getView(R.id.logo);
            logo.bindContact(item.contact);
            TextView name = helper.getView(R.id.name);
            name.setText(item.contact.getName());
            TextView des = helper.getView(R.id.des);
            // Counts map to three bands: 3 or fewer is the lowest, 4 to 8 the middle, and 9 or
            // more the highest. So 5 falls in the middle band, and a missing count, read as 0,
            // falls in the lowest.
            int val = item.sameFriendCount;
            String levelDes = "";
            if (val <= 3)
                levelDes = "极少";
            else if (val <= 8)
                levelDes = "较少";
            else
                levelDes = "较多";
            des.setText("共同的好友" + levelDes);

            View root = helper.getView(R.id.root);
            // A new listener is set on every bind and captures this row's item, so a recycled view
            // opens the contact it currently shows.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, item.contact.getAccountId());
                }
            });
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_same_friend_list;
    }

    /**
     * Same instance as the adapter's data; loadSameFriends clears and refills it in place.
     */
    private ArrayList<SameFriendEntry> entries = new ArrayList<SameFriendEntry>();
    private SameFriendAdapter adapter;
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;

    private void loadSameFriends() {
        ContactHelper.requestFriendList(new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String error) {
                TipHelper.show(error);
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                // Cleared before parsing, so a parse error partway through keeps only the entries
                // read so far, and those are still sorted and shown.
                entries.clear();
                try {
                    JSONArray ja = json.optJSONArray("list");
                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            SameFriendEntry entry = new SameFriendEntry();
                            entry.contact = CloudContact.toCloudContact(jo,"profile");
                            // optInt yields 0 when the key is absent or not numeric.
                            entry.sameFriendCount = jo.optInt("sameFriendCount");
                            entries.add(entry);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 按共同好友数降序排列
                Collections.sort(entries, new Comparator<SameFriendEntry>() {
                    // Equal counts return 0, and Collections.sort is stable, so ties keep the
                    // server's order.
                    @Override
                    public int compare(SameFriendEntry o1, SameFriendEntry o2) {
                        if (o1.sameFriendCount < o2.sameFriendCount)
                            return 1;
                        else if (o1.sameFriendCount > o2.sameFriendCount)
                            return -1;
                        return 0;
                    }
                });
                adapter.notifyDataSetChanged();
                // Ends the refresh animation whether the list came back filled or empty.
                springView.onFinishFreshAndLoad();
            }
        });
    }

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, false, false);
        topbar.setTitle("好友重合度");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    protected void bindViews(View mainView) {
        initTopbar();

        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        springView.setHeader(new SpringHeaderView(self));
        // Only the top gesture is enabled, so onLoadMore does nothing and each refresh reloads the
        // whole list.
        springView.setGive(SpringView.Give.TOP);
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadSameFriends();
            }

            @Override
            public void onLoadMore() {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SameFriendAdapter(entries);
        View headerView = new View(self);
        // A blank header 5 dp high sits above the first row as spacing.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(self, 5.0F)));
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        // Initial load; later loads come from pull-down refresh.
        loadSameFriends();
    }
}
