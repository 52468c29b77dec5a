/*
 * Shows a list of members, titled as the people who liked a post, in a RecyclerView inside a
 * SpringView that can be pulled at both ends. bindViews creates the empty members list and its
 * PraiseListAdapter first, so the adapter exists before anything references it. It then lays out
 * the views, attaches the adapter and binds the listeners. Tapping a row opens that member's info
 * with the homeId read from the intent.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.PraiseListAdapter;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;

import java.util.ArrayList;

public class PostPraiseActivity extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private PraiseListAdapter adapter;
    /**
     * Shared with the adapter; item clicks index into this list directly.
     */
    private ArrayList<AldeRioMember> members;

    /**
     * Read from the "homeId" extra and forwarded when a member's info is opened.
     */
    private long homeId;
    /**
     * Read from the "isPaa" extra and false when absent. It goes to the adapter at creation, so it
     * must be read before initAdapter runs.
     */
    private boolean isPraiseAllowed;

    // 0: refresh, 1: load more
    private void buildMemberIdList(int direct) {
        switch (direct) {
            case 0:
                break;
            case 1:
                if (members.size() == 0) return;
                String memberIdString = "";
                for(AldeRioMember member : members) {
                    memberIdString += member.getId() + ",";
                }
                if(memberIdString.length() > 1) {
                    memberIdString = memberIdString.substring(0, memberIdString.length() - 1);
                }
                break;
        }
    }

    private void initAdapter() {
        members = new ArrayList<>();
        // isPraiseAllowed is captured here, so the adapter gets the value it holds at this point.
        adapter = new PraiseListAdapter(self, members, isPraiseAllowed);
    }

    private void bindListeners() {
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onBackClick(View view) {
                finish();
            }

            @Override
            public void onTitleClick(View view) {

            }
        });

        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                buildMemberIdList(0);
            }

            @Override
            public void onLoadMore() {
                buildMemberIdList(1);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A position past the end of members is ignored rather than indexing out of range;
                // for example, position 3 with 3 members returns here.
                if (members.size() - 1 < position) {
                    return;
                }
                // Opens the member info screen with the tapped member's aid and this screen's
                // homeId.
                ActivityNavigator.openMemberInfo(self,
                        members.get(position).getAid(),
                        homeId);
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        initAdapter();
        topbar = (Topbar) view.findViewById(R.id.topbar);
        topbar.setTitle("点赞的人");
        topbar.setButtonsVisibility(true, false, false);
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        // Header and footer views are set for the two pull directions.
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        recyclerView.setLayoutManager(new LinearLayoutManager(self));

        recyclerView.setHasFixedSize(true);
        // The empty view sits in the RecyclerView's parent and shows while members is empty.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        recyclerView.setAdapter(adapter);

        bindListeners();

        hideLoading();
        buildMemberIdList(0);
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        // With no bundle the fields keep their defaults: homeId 0 and isPraiseAllowed false.
        if (bundle == null) {
            return;
        }
        this.homeId = bundle.getLong("homeId");
        bundle.getLong("feedId");
        bundle.getLong("creatorAid");
        bundle.getString("homeName");
        bundle.getInt("homeType");
        isPraiseAllowed = bundle.getBoolean("isPaa");
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_post_praise;
    }
}
