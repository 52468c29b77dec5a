/*
 * Lists the parent homes (type 0) or child homes (any other type) of the home given by the
 * "homeId" extra, with pull-to-refresh and an empty-state message naming which kind is missing.
 * loadMembers calls the matching AldeRioApi request, rebuilds members from the reply's "list" and
 * ends the loading and spring states on both success and failure. A tap opens
 * CircleUpOrDownMemberDetailsActivity when the user is above-manager of the cached current home,
 * and otherwise enters the tapped home. Each "com.calnonia.help.action.update.group.info" event
 * clears and reloads the list, and the left button posts that event before closing.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CircleUpOrDownMemberAdapter;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.RecyclerViewUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtil;
import app.chat2.WatchRoomEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上下级客厅成员界面
 */
public class CircleUpOrDownMemberActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private CircleUpOrDownMemberAdapter adapter;
    private long homeId; //参数  需要知道网络请求的客厅id
    private int type; // 参数   type 0上级客厅    type1   下级客厅
    /**
     * Passed to the adapter; each successful load clears it before refilling, so entries do not
     * pile up across loads.
     */
    private List<AldeRioInfo> members;

    private String memberIds;
    private SpringView springView;

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_circle_uporedown_member;
    }

    private void loadMembers() {
        // Both branches parse the reply the same way and differ only in the request: the parent
        // list for type 0, the child list otherwise.
        if (type == 0) {
            AldeRioApi.getParentHomeList(homeId, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    // On failure the list is left as it is; only the loading and spring states are
                    // ended.
                    stopLoading();
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onSuccess(Object tag, JSONObject object) {
                    stopLoading();
                    members.clear();
                    // A missing or empty list leaves members empty, so the adapter shows the empty
                    // view set in bindViews.
                    JSONArray array = object.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonObject = array.getJSONObject(i);
                                AldeRioInfo info = new AldeRioInfo(jsonObject);
                                info.setWatchType(0);
                                members.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
            });
        }else{
            AldeRioApi.getSubHomeList(homeId, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tag, String message) {
                    stopLoading();
                    springView.onFinishFreshAndLoad();
                }

                @Override
                public void onSuccess(Object tag, JSONObject object) {
                    stopLoading();
                    members.clear();
                    JSONArray array = object.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject jsonObject = array.getJSONObject(i);
                                AldeRioInfo info = new AldeRioInfo(jsonObject);
                                info.setWatchType(0);
                                members.add(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    adapter.notifyDataSetChanged();
                    springView.onFinishFreshAndLoad();
                }
            });
        }
    }

    @Override
    protected void bindViews(View fatherView) {
        // A missing homeId gives 0, and a missing type gives 0, which loads the parent list.
        homeId = getIntent().getLongExtra("homeId", 0);
        type = getIntent().getIntExtra("type", 0);
        Topbar topbar = (Topbar) findView(R.id.topbar);
        topbar.getLine().setVisibility(View.VISIBLE);
        if (type == 0) {
            topbar.setTitleWithButtons("本客厅的上级客厅", true, false, false);
        } else {
            topbar.setTitleWithButtons("本客厅的下级客厅", true, false, false);
        }
        springView = (SpringView) findViewById(R.id.act_friendtimeline_spring);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Must be created before the adapter below, which is built on this list.
        members = new ArrayList<>();

        springView.setFooter(new SpringFooterView(self));
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                // Clears and redraws before the request, so old rows disappear while loading.
                members.clear();
                adapter.notifyDataSetChanged();
                loadMembers();
            }

            @Override
            public void onLoadMore() {
                // Load-more does the same to the list as refresh: it is cleared and loadMembers
                // fetches the whole list again, since it takes no paging argument.
                members.clear();
                adapter.notifyDataSetChanged();
                for (int i = 0; i < members.size(); i++) {
                    memberIds = members.get(i).getId() + "," + memberIds;
                }
                if (StringUtil.isNotEmpty(memberIds)) {
                    memberIds = memberIds.substring(0, memberIds.length() - 1);
                }
                loadMembers();
            }
        });
        adapter = new CircleUpOrDownMemberAdapter(this, members);
        // Inflated without a parent and given to the adapter as its empty view; the text depends
        // on type.
        View view = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
        TextView textView = view.findViewById(R.id.tv_tip);
        if (type == 0) {
            textView.setText("本客厅还没有上级客厅");
        } else {
            textView.setText("本客厅还没有下级客厅");
        }
        RecyclerViewUtil.addSpaceView(self, adapter, ScreenUtil.dip2px(self, 15.0F));
        adapter.setEmptyView(view);
        recyclerView.setAdapter(adapter);
        loadMembers();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps need the current home in AldeRioCache. Without it the tap is ignored.
                AldeRioInfo aldeRioInfo = AldeRioCache.getInstance().getCachedInfo(homeId);

                if (aldeRioInfo == null) return;
                // Above-managers of the current home get the details screen with the tapped home,
                // the current home id and the list type; other users go straight into the tapped
                // home.
                if (aldeRioInfo.isAboveManager()) {
                    Intent intent = new Intent(CircleUpOrDownMemberActivity.this, CircleUpOrDownMemberDetailsActivity.class);
                    intent.putExtra("HomeInfo", (Serializable) members.get(position));
                    intent.putExtra("homeId", homeId);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {
                    WatchRoomEntry.enterHomeSimple(self, members.get(position).getId(), null);
                }
            }
        });

        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Posts the action that onEventMainThread reloads on, and that CircleApplyActivity
                // also posts after a successful auto-parent application.
                eventBus.post(new Intent("com.calnonia.help.action.update.group.info"));
                finish();
            }

            @Override
            public void onCenterClick(View v) {

            }
        });
    }

    @Override
    public void afterContentSet() {
        // Paired with unregistering in onActivityDestroyed.
        eventBus.register(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) {
            return;
        }
        // Only this action triggers a reload; other intents are ignored.
        if ("com.calnonia.help.action.update.group.info".equals(intent.getAction())) {
            members.clear();
            adapter.notifyDataSetChanged();
            loadMembers();
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }
}
