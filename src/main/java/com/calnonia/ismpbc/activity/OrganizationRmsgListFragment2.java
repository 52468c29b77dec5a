/*
 * Shows a refreshable, paged list of Rmsg entries for one organization, loaded through AldeRioApi
 * and rendered by CommonRmsgAdapter inside a CusCanRefreshLayout. Pull-to-refresh, the first
 * display and some bus events all call reloadRmsgList(null), which replaces the whole list.
 * Load-more instead passes the joined ids of the loaded items, so the request asks for the items
 * that follow. Replies are parsed into Rmsg objects in onSuccess and only merged into the shared
 * rmsgList when the refresh layout asks the item-count provider for the new count. On Wi-Fi,
 * scrolling pauses videos outside the last seen visible range, and stopping plays the ones inside
 * it.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.GroupController;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.NetworkUtil;
import com.calnonia.ismpbc.util.RmsgDataChangeHelper;
import com.calnonia.util.ToastHelper;

import app.fragment.LazyFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationRmsgListFragment2 extends LazyFragment {
    /**
     * Backing list shared with the adapter; it is only changed inside the item-count provider in
     * loadRmsgList.
     */
    protected ArrayList<Rmsg> rmsgList = new ArrayList<>();
    protected CommonRmsgAdapter adapter;
    protected CusCanRefreshLayout refreshLayout;
    private long organizationId;
    /**
     * Can be set through setHomeInfo before the adapter exists; applyHomeInfo copies it once both
     * are present.
     */
    private AldeRioInfo homeInfo;

    /**
     * Visible range recorded by the last onScrolled call, used as the bounds for playing and
     * pausing videos.
     */
    private int firstVisiblePos;
    private int lastVisiblePos;

    /**
     * When false, the list loads as soon as the views are built; initArguments only sets it from a
     * saved bundle.
     */
    private boolean lazyLoad = false;
    private int scopeType = 0;

    private void initRefreshList(View view) {
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);

        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                reloadRmsgList(null);
            }

            @Override
            public void onLoadMore() {
                // A non-empty filter makes loadRmsgList request up to 20 items after the last
                // loaded one and append them instead of replacing the list.
                reloadRmsgList(IdListJoiner.joinIds(rmsgList));
            }
        });

        adapter = new CommonRmsgAdapter(activity, rmsgList);
        // The adapter was just created, so any home info set before the views existed is applied
        // here.
        applyHomeInfo();
        // The same key is removed from CacheRemover on every refresh.
        adapter.setFilterText(getCacheKey());
        adapter.setDisplayMode(getAdapterMode());
        adapter.setAutoPlayVideo(true);

        RecyclerView recyclerView = refreshLayout.getRecyclerView();
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        TextView tvNoData = ((TextView) adapter.getEmptyView().findViewById(R.id.tv_no_data));
        tvNoData.setText(scopeType == 1 ? "本组织还没有上级组织动态" : "目前本组织还没有动态");
        refreshLayout.setAdapterWithBind(adapter, true);
        // Waits 500 ms so the list has been laid out, then gives the adapter the list's top screen
        // y and its bottom y; for example, top 200 and height 1000 give 200 and 1200.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                recyclerView.getLocationOnScreen(location);
                adapter.setGridSpacing(location[1]);
                adapter.setCellWidth(location[1] + recyclerView.getHeight());
            }
        }, 500);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback only starts once scrolling stops, and only on a Wi-Fi connection.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && NetworkUtil.getNetworkType(activity).equals("WIFI")) {
                    preloadVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requires the RecyclerView to use a LinearLayoutManager, otherwise the cast
                // fails.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                if (NetworkUtil.getNetworkType(activity).equals("WIFI")) {
                    cancelPreloadItems();
                }
            }
        });
        // With lazy loading on, the first load waits for onVisibilityChanged instead.
        if (!lazyLoad) {
            reloadRmsgList(null);
        }
    }

    private void applyHomeInfo() {
        if (adapter != null && homeInfo != null) {
            adapter.setHideChannelName(true);
            adapter.setCurrentHome(homeInfo);
            adapter.setHideContent(homeInfo.isAboveManager());
        }
    }

    private void preloadVisibleItems() {
        adapter.playVisibleVideos(firstVisiblePos, lastVisiblePos);
    }

    private void cancelPreloadItems() {
        adapter.pauseOffscreenVideos(firstVisiblePos, lastVisiblePos);
    }

    protected void loadRmsgList(String filter, boolean needShowLoading) {
        if (needShowLoading) {
            refreshLayout.resetData();
            refreshLayout.showLoading();
        }
        // A refresh (empty filter) asks for at least as many items as the adapter now holds, so a
        // list grown by load-more keeps its length: with 45 real items it asks for 45, with 8 it
        // asks for 20.
        int maxCount = 20;
        if (TextUtils.isEmpty(filter)) {
            maxCount = Math.max(20, adapter.countRealItems());
        }

        // Load-more anchors on the id of the last loaded item; a refresh or an empty list sends 0.
        long lastId = rmsgList.isEmpty() || TextUtils.isEmpty(filter) ? 0 : rmsgList.get(rmsgList.size() - 1).getId();
        if (lastId > 0) {
            // A pinned last item (topFlag 1) is not used as an anchor, so 0 is sent instead.
            if (rmsgList.get(rmsgList.size() - 1).getTopFlag() == 1) {
                lastId = 0;
            }
        }
        // Copy of maxCount for the callback, because maxCount is reassigned and cannot be
        // captured.
        int limit = maxCount;
        AldeRioApi.listRmsgs(organizationId, scopeType, null, null, 2, 0, 0, 0, lastId, filter, maxCount, new GroupController.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object params, String content) {
                ToastHelper.showToast(content);
                // Still ends the layout's loading state, with nothing to add.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object params, JSONObject json) {
                JSONArray res = JsonUtil.getArray(json, "list", JSONArray.class);
                ArrayList<Rmsg> newRmsgList = new ArrayList<>();
                if (res != null && res.length() > 0) {
                    // Keeps at most limit items; an entry that fails to parse is skipped and the
                    // others are kept.
                    for (int i = 0; i < Math.min(res.length(), limit); i++) {
                        try {
                            JSONObject object = res.getJSONObject(i);
                            newRmsgList.add(new Rmsg(object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return newRmsgList;
            }

            @Override
            public void onResponse(Object params, Object result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // On refresh, the old items and their cache entry are dropped right before
                        // the new ones are added, so the list is replaced rather than appended.
                        if (TextUtils.isEmpty(filter)) {
                            rmsgList.clear();
                            CacheRemover.getInstance().removeByKey(getCacheKey());
                        }

                        ArrayList<Rmsg> newRmsgList = (ArrayList<Rmsg>) result;
                        if (newRmsgList == null) {
                            return 0;
                        }
                        rmsgList.addAll(newRmsgList);
                        // Reports only the newly added items; for example, a load-more returning
                        // 20 reports 20 even though the list now holds 40.
                        return newRmsgList.size();
                    }
                });
            }
        });
    }

    protected CommonRmsgAdapter.Mode getAdapterMode() {
        return CommonRmsgAdapter.Mode.ALL_FUNCTION_ENABLE;
    }

    protected void reloadRmsgList(String filter) {
        loadRmsgList(filter, false);
    }

    public void setHomeInfo(AldeRioInfo homeInfo){
        this.homeInfo = homeInfo;
        applyHomeInfo();
    }

    /**
     * For example, scope 0 and organization 42 give "RmsgListForOrganizationSingleFragment_0_42".
     */
    protected String getCacheKey() {
        return "RmsgListForOrganizationSingleFragment_" + scopeType + "_" + organizationId;
    }

    @Override
    public void onViewReady() {
        // Registered here and unregistered in onCleanup.
        eventBus.register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_list_for_organization_single_page;
    }

    @Override
    protected void initViews(View view) {
        initRefreshList(view);
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // The list is fully reloaded each time the fragment becomes visible.
        if (visible) {
            reloadRmsgList(null);
        }
    }

    @Override
    protected void onLazyShown() {
    }

    @Override
    public void onEventMainThread(Intent data) {
        super.onEventMainThread(data);
        if (data == null || TextUtils.isEmpty(data.getAction())) {
            return;
        }
        // The checks below are independent, so one intent can trigger more than one of them.
        if ("RmsgListForOrganizationSingleFragment_INTENT_ADAPTER_NOTIFY_DATA_SET_CHANGE".equals(data.getAction()) && adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if ("OrganizationRmsgListAct_INTENT_UPDATE_MEMBER_LIST_SUCCEED".equals(data.getAction())) {
            long hid = data.getLongExtra("KEY_HOME_ID", 0);
            // Only an update for this organization re-applies the home info and redraws.
            if (adapter != null && hid == organizationId) {
                applyHomeInfo();
                adapter.notifyDataSetChanged();
            }
        }
        // Reloads whenever the helper reports that it handled the intent.
        if (RmsgDataChangeHelper.getInstance().handleIntent(data, adapter)) {
            reloadRmsgList(null);
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Without a saved bundle, the fields keep their defaults: lazy loading off and
        // organization 0. A bundle that lacks the lazy-load key turns lazy loading on.
        if (savedInstanceState != null) {
            lazyLoad = savedInstanceState.getBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", true);
            organizationId = savedInstanceState.getLong("BUNDLE_REQUEST_ORGANIZATION_ID", 0);
        }
    }
}
