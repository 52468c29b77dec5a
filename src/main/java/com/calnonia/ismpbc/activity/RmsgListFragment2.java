/*
 * Shows a paged, pull-to-refresh list of Rmsg rows for one feed, configured from the fragment
 * arguments or from setRequestParams. initArguments fills the request fields and initViews builds
 * the adapter from rmsgList. Every load then goes through requestRmsgs: logged-out users outside
 * requestType -99 get loadRmsgList, and everyone else gets a request answered by
 * RmsgListLoadCallback. An empty keyword means a first page that replaces the rows; a non-empty
 * one means the next page. When showShareAccountWhenNoFriend is set, loadMoreRmsgs can extend a
 * short feed with a placeholder row and RmsgListManager items, and appendStartIndex marks where
 * that block begins.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.LoadingFooterView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.ReadHistoryCache;
import com.calnonia.ismpbc.util.RmsgDataChangeHelper;
import com.calnonia.ismpbc.util.RmsgListManager;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusPersonRelationDepthSelector;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.NetworkUtil;
import com.calnonia.util.RecyclerViewUtil;
import app.account.BaseApplication;
import app.config.MsgNotifySettings;
import app.fragment.LazyFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RmsgListFragment2 extends LazyFragment {
    /**
     * Header passed to addHeaderView before the adapter exists; initRefreshView adds it once the
     * adapter is built. Only the latest such header is kept.
     */
    private View pendingHeaderView;

    private AppBarLayout appBarLayout;
    /**
     * Last vertical offset reported by the bound AppBarLayout: 0 when fully expanded and negative
     * as it collapses. It is read when scrolling stops to decide which way to snap.
     */
    private int appBarOffset;

    protected CusCanRefreshLayout refreshLayout;

    protected CommonRmsgAdapter adapter;

    /**
     * Visible adapter range taken from the LinearLayoutManager on every scroll, used to choose
     * which videos to play or pause.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    protected int requestType = 0;// requestRmsgList接口ReqType参数
    protected int symbol = 1;// requestRmsgList接口Symbol参数
    protected int channelFlag = 0;// 属于引用频道Rmsg列表 0:否 1:是
    /**
     * Backing list handed to the adapter. Rows with negative ids are not content: -1 is the read
     * divider, and -2, -3 and -4 are the placeholder that starts the RmsgListManager block.
     */
    protected ArrayList<Rmsg> rmsgList = new ArrayList<>();
    String channelId = "";
    private String noChannelId = "";
    private String extraId = "";
    private boolean lazyLoadEnabled = false;
    boolean needRecordRead = false;
    /**
     * 是否显示服务号
     */
    private boolean showShareAccountWhenNoFriend = false;
    private View shareAccountHeader;
    private View notLoginHeader;
    boolean isMainTab = false;

    /**
     * Set while a scroll-to-top load is pending. It is cleared by resumePendingLoad, by a user
     * drag, or by the next loadMore once two seconds have passed.
     */
    private boolean loadingMore = false;
    private long lastRequestTime;

    /**
     * Index in rmsgList of the placeholder that starts the RmsgListManager block, or -1 when there
     * is none.
     */
    int appendStartIndex = -1;
    /**
     * Look mode applied to every row; rows parsed in RmsgListLoadCallback get it as well.
     */
    int lookMode = 0;

    /**
     * Relationship filter of the current request. RmsgListLoadCallback compares its own copy with
     * this field to drop answers to superseded requests.
     */
    CusPersonRelationDepthSelector.SeekType seekType;

    public RmsgListFragment2() {

    }

    /**
     * Plays the videos in the recorded visible range; called when scrolling stops on Wi-Fi.
     */
    private void preloadVisibleItems() {
        adapter.playVisibleVideos(firstVisiblePosition, lastVisiblePosition);
    }

    /**
     * Pauses the videos outside the recorded visible range; called on every scroll step on Wi-Fi.
     */
    private void loadVisibleItems() {
        adapter.pauseOffscreenVideos(firstVisiblePosition, lastVisiblePosition);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_list_single_page;
    }

    /**
     * Adds or removes the login prompt header. Showing it first hides the share-account header, so
     * the two are never shown together. With requestType -99 it stops right after that, before
     * touching the prompt.
     */
    final void showNotLoginHeader(boolean enable) {
        if (enable) {
            showShareAccountHeader(false);
        }
        if (requestType == -99) return;
        if (notLoginHeader == null) {
            notLoginHeader = LayoutInflater.from(activity).inflate(R.layout.header_enable_not_login_mode, null);
            notLoginHeader.findViewById(R.id.tv_tip_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WidgetUtil.openLogin(activity);
                }
            });
        }
        notLoginHeader.findViewById(R.id.recommend_title).setVisibility(MsgNotifySettings.isRecommendContentBar(activity) ? View.VISIBLE : View.GONE);
        // hasHeaderView guards both directions, so repeated calls with the same flag neither add
        // the view twice nor remove a view that is not attached.
        if (enable && !hasHeaderView(adapter, notLoginHeader)) {
            adapter.addHeaderView(notLoginHeader);
        } else if (!enable && hasHeaderView(adapter, notLoginHeader)) {
            adapter.removeHeaderView(notLoginHeader);
        }
    }

    /**
     * Adds or removes the share-account header, and showing it first removes the login prompt. The
     * view is inflated once and then reused.
     */
    final void showShareAccountHeader(boolean enable) {
        if (enable) {
            showNotLoginHeader(false);
        }
        if (shareAccountHeader == null) {
            shareAccountHeader = LayoutInflater.from(activity).inflate(R.layout.header_enable_recommend_share_account_mode, null);
        }
        if (enable && !hasHeaderView(adapter, shareAccountHeader)) {
            adapter.addHeaderView(shareAccountHeader);
        } else if (!enable && hasHeaderView(adapter, shareAccountHeader)) {
            adapter.removeHeaderView(shareAccountHeader);
        }
    }

    /**
     * Hook that runs right after the adapter is constructed, before its display settings and
     * queued header are applied.
     */
    protected void onAdapterCreated(CommonRmsgAdapter adapter) {
    }

    /**
     * Does nothing unless loadMore set loadingMore. If the list is still not at the top, it runs
     * loadMore again to scroll there; otherwise it completes the refresh.
     */
    private void resumePendingLoad() {
        if (!loadingMore) return;
        loadingMore = false;
        if (!RecyclerViewUtil.isAtTop(refreshLayout.getRecyclerView())) {
            loadMore();
            return;
        }
        refreshLayout.refreshComplete();
    }

    /**
     * Tops up the feed with RmsgListManager items placed after a placeholder row, and only when
     * showShareAccountWhenNoFriend is set. With an empty keyword it refreshes the block when the
     * adapter counts fewer than 20 real items. With a non-empty keyword it loads more when append
     * is false or the feed returned fewer than 20: a next page of 12 triggers loadMore, a next
     * page of 20 does nothing.
     */
    final void loadMoreRmsgs(String keyword, final int curCount, final boolean append) {
        if (!showShareAccountWhenNoFriend) return;
        if (TextUtils.isEmpty(keyword)) {
            if (adapter.countRealItems() < 20) {
                RmsgListManager.getInstance().refresh(new RmsgListManager.RmsgListCallback() {
                    @Override
                    public void onRmsgListLoaded(ArrayList<Rmsg> topList, ArrayList<Rmsg> moreList) {
                        refreshLayout.enableLoadMore();
                        // Drops the previous placeholder and everything appended after it, so
                        // repeated refreshes do not stack blocks.
                        if (appendStartIndex >= 0) {
                            rmsgList.subList(appendStartIndex, rmsgList.size()).clear();
                        }
                        addPlaceholderRmsg();
                        rmsgList.addAll(topList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (!append || curCount < 20) {
            RmsgListManager.getInstance().loadMore(new RmsgListManager.RmsgListCallback() {
                @Override
                public void onRmsgListLoaded(ArrayList<Rmsg> topList, ArrayList<Rmsg> moreList) {
                    if (!append) {
                        // append is false only when requestRmsgs asks for a next page, so the
                        // result goes through showFirstPageData. A placeholder is added only if
                        // the list has none yet.
                        refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                            @Override
                            public int getItemCount() {
                                if (appendStartIndex < 0) {
                                    addPlaceholderRmsg();
                                }
                                rmsgList.addAll(moreList);
                                return moreList.size();
                            }
                        });
                    } else {
                        refreshLayout.enableLoadMore();
                        if (appendStartIndex < 0) {
                            addPlaceholderRmsg();
                        }
                        rmsgList.addAll(moreList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Records the current size as appendStartIndex and appends a placeholder whose id depends on
     * what comes before it. After existing rows the id is -4. On an empty list it is -2 when the
     * signed-in contact (from the account cache, else the application) has 0 fans and 0 friends,
     * and -3 otherwise.
     */
    private void addPlaceholderRmsg() {
        appendStartIndex = rmsgList.size();
        Rmsg placeholder = new Rmsg();
        if (appendStartIndex > 0) {
            placeholder.setId(-4L);
        } else {
            CloudContact contact = EntityCacheController.switchAccountCache().getModelById(CloudContact.class, BaseApplication.getInstance().getUserId());
            if (contact == null) {
                contact = BaseApplication.getInstance().getContact2();
            }
            if (contact.getFansCount() + contact.getFriendCount() == 0) {
                placeholder.setId(-2L);
            } else {
                placeholder.setId(-3L);
            }
        }
        rmsgList.add(placeholder);
    }

    /**
     * Checks by identity whether header is one of the header layout's children; returns false when
     * the adapter reports no headers.
     */
    private boolean hasHeaderView(BaseQuickAdapter adapter, View header) {
        if (adapter.getHeaderLayoutCount() == 0) return false;
        int count = adapter.getHeaderLayout().getChildCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getHeaderLayout().getChildAt(i) == header) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from setupViews. Until it runs, adapter and refreshLayout are null, so every method
     * that uses them needs it to have run first.
     */
    private void initRefreshView(View view) {
        refreshLayout = (CusCanRefreshLayout) view.findViewById(R.id.cus_can_refresh_layout);
        refreshLayout.setCurPageSize(20);
        refreshLayout.addScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the app bar snaps. For example, with a range of 200 the
                // half is 100: an offset of -150 collapses it (if refreshLayout.isRefreshing() also holds),
                // and -80 expands it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumePendingLoad();
                    if (appBarLayout != null) {
                        int half = appBarLayout.getTotalScrollRange() / 2;
                        if (Math.abs(appBarOffset) > half && refreshLayout.isRefreshing()) {
                            appBarLayout.setExpanded(false);
                        } else {
                            appBarLayout.setExpanded(true);
                        }
                    }
                }
                // A user drag cancels any pending scroll-to-top load, so the stop that follows
                // does not finish it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadingMore = false;
                }
            }
        });
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                reloadRmsgs(null);
            }

            @Override
            public void onLoadMore() {
                // The ids of the rows already shown, joined into one string, go out as the
                // keyword. A non-empty keyword is what marks a next-page request throughout.
                reloadRmsgs(IdListJoiner.joinIds(rmsgList));
            }
        });
        adapter = new CommonRmsgAdapter(activity, rmsgList);
        onAdapterCreated(adapter);
        adapter.setHeaderAndEmpty(true);
        // needRecordRead forces plain display here and, in RmsgListLoadCallback, turns on read
        // tracking and the divider.
        adapter.setForcePlain(needRecordRead);
        adapter.setFilterText(getCacheKey());
        adapter.setDisplayMode(getAdapterMode());
        adapter.setAutoPlayVideo(true);
        adapter.setHideChannelName(channelFlag == 1);
        adapter.setShowBottomBar(isMainTab);
        adapter.setHideEmptyTags(isMainTab);
        addHeaderView(pendingHeaderView);
        // channelId may be empty or non-numeric; in that case no home id is set.
        try {
            adapter.setHomeId(Long.parseLong(channelId));
        } catch (Exception ignored) {
        }
        final RecyclerView recyclerView = refreshLayout.getRecyclerView();
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        refreshLayout.setAdapterWithBind(adapter, true);

        // After a 500 ms delay, passes the list's top edge on screen, and that edge plus its
        // height, to the adapter.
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
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Video playback is driven only on Wi-Fi, as reported by NetworkUtil.
                    String netstatus = NetworkUtil.getNetworkType(activity);
                    if (netstatus.equals("WIFI")) {
                        preloadVisibleItems();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Assumes the RecyclerView uses a LinearLayoutManager; any other manager fails
                // this cast.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                String netstatus = NetworkUtil.getNetworkType(activity);
                if (netstatus.equals("WIFI")) {
                    loadVisibleItems();
                }
            }
        });

        // With lazy loading, which the arguments default to, no load starts here.
        if (!lazyLoadEnabled) {
            reloadRmsgs(null);
        }
    }

    /**
     * Logged-out path. Without showShareAccountWhenNoFriend the rows are emptied and the login
     * prompt is shown. With it, the recommended list is fetched: it replaces the rows on a first
     * page and is appended on a next page.
     */
    private void loadRmsgList(String keyword) {
        if (!showShareAccountWhenNoFriend) {
            rmsgList.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.showFirstPageData(null);
            if (!BaseApplication.getInstance().isLoggedIn()) {
                showNotLoginHeader(true);
            }
            showShareAccountHeader(false);
            return;
        }
        // A first page asks for at least 20 rows, and for as many as are already shown, so
        // refreshing keeps the list length: 35 real items request 35, while 8 request 20. A next
        // page always asks for 20.
        int count = TextUtils.isEmpty(keyword) ? Math.max(20, adapter.countRealItems()) : 20;
        AldeRioApi.requestRecommendRmsgList(keyword, count, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object request, String message) {
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public void onResponse(Object request, Object response) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        if (BaseApplication.getInstance().isLoggedIn()) {
                            showShareAccountHeader(true);
                        } else {
                            showNotLoginHeader(true);
                        }
                        if (TextUtils.isEmpty(keyword)) {
                            rmsgList.clear();
                        }
                        // Casts to the ArrayList<Rmsg> type that onSuccess returns; null adds
                        // nothing and reports 0 items.
                        ArrayList<Rmsg> list = (ArrayList<Rmsg>) response;
                        if (list == null) {
                            return 0;
                        }
                        rmsgList.addAll(list);
                        return list.size();
                    }
                });
            }

            @Override
            public Object onSuccess(Object request, JSONObject response) {
                // Entries that fail to parse are logged and skipped, and the rest are kept in
                // order.
                JSONArray tt = JsonUtil.optValue(response, "list", JSONArray.class);
                ArrayList<Rmsg> list = new ArrayList<>();
                if (tt != null && tt.length() > 0) {
                    for (int i = 0; i < tt.length(); i++) {
                        try {
                            JSONObject ja = tt.getJSONObject(i);
                            Rmsg contact = new Rmsg(ja);
                            list.add(contact);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return list;
            }
        });
    }

    /**
     * Removes the first row with a negative id, such as an earlier divider or a placeholder. It
     * then inserts a -1 divider before the first row whose id is at most the last read id for this
     * seek type. Ids [105, 104, 100, 98] with last read 100 become [105, 104, -1, 100, 98]. No
     * divider is added when the match is row 0 or the last read id is not above 0.
     */
    final void insertSeekDivider(CusPersonRelationDepthSelector.SeekType type) {
        for (int i = 0; i < rmsgList.size(); i++) {
            if (rmsgList.get(i).getId() < 0) {
                rmsgList.remove(i);
                break;
            }
        }
        long lastRead = ReadHistoryCache.getInstance().getLastRead(type.ordinal());
        if (lastRead > 0) {
            for (int i = 0; i < rmsgList.size(); i++) {
                if (rmsgList.get(i).getId() <= lastRead) {
                    if (i == 0) {
                        break;
                    }
                    Rmsg item = new Rmsg();
                    item.setId(-1L);
                    rmsgList.add(i, item);
                    break;
                }
            }
        }
    }

    @Override
    public void onViewReady() {
        // Registered here and unregistered in onCleanup, so onEventMainThread receives events
        // between the two.
        eventBus.register(this);
    }

    /**
     * Adds the header above any existing headers, or queues it until initRefreshView builds the
     * adapter; null is ignored.
     */
    public void addHeaderView(View header) {
        if (header == null) return;
        if (adapter == null) {
            pendingHeaderView = header;
            return;
        }
        adapter.addHeaderView(header, 0);
    }

    @Override
    protected void initViews(View view) {
        setupViews(view);
    }

    /** Builds the list and its refresh layout; lists that add to them do so after super. */
    protected void setupViews(View view) {
        initRefreshView(view);
    }

    /**
     * Switches to new parameters, resets RmsgListManager and reloads from scratch with clearCache.
     * extraId is set only here. The views must already be built, because requestRmsgs then uses
     * refreshLayout or the adapter.
     */
    public void setRequestParams(int requestType, int symbol, String channelId,
                                 String noChannelId, String extraId) {
        this.requestType = requestType;
        this.symbol = symbol;
        this.channelId = channelId;
        this.noChannelId = noChannelId;
        this.extraId = extraId;
        RmsgListManager.getInstance().reset();
        requestRmsgs(null, true);
    }

    public void setSeekType(CusPersonRelationDepthSelector.SeekType type) {
        // True when the filter really changes, except when ALL is the first choice after none. For
        // example, null to ALL gives false, null to LESS_THAN_3 gives true, ALL to LESS_THAN_4
        // gives true, and the same type gives false. Only a change clears the shown list.
        boolean seekTypeChanged = (seekType != null || type != CusPersonRelationDepthSelector.SeekType.ALL) && seekType != type;
        seekType = type;
        requestRmsgs(null, seekTypeChanged);
    }

    protected CommonRmsgAdapter.Mode getAdapterMode() {
        return CommonRmsgAdapter.Mode.ALL_FUNCTION_ENABLE;
    }

    protected void reloadRmsgs(String keyword) {
        requestRmsgs(keyword, false);
    }

    /**
     * Central load path: logged-out users outside requestType -99 go to loadRmsgList. clearCache
     * empties the layout and shows the loading state before the request.
     */
    protected void requestRmsgs(String keyword, boolean clearCache) {
        if (!BaseApplication.getInstance().isLoggedIn() && requestType != -99) {
            loadRmsgList(keyword);
            return;
        }

        if (clearCache) {
            refreshLayout.resetData();
            // the reset emptied the list, so no placeholder block is left to replace
            appendStartIndex = -1;
            refreshLayout.showLoading();
        }

        if (appendStartIndex >= 0 && !TextUtils.isEmpty(keyword)) {//加载更多操作，且末尾已加入占位文章
            // Passing append as false sends this next page to RmsgListManager.loadMore instead of
            // the main feed.
            loadMoreRmsgs(keyword, 0, false);
            return;
        }

        int count = TextUtils.isEmpty(keyword) ? Math.max(20, adapter.countRealItems()) : 20;
        int seekSymbol = symbol;
        int seekReqType = requestType;
        // seekType is derived here from requestType and symbol, except on the manual page once
        // setSeekType has chosen its depth. The callback captures it, so responses for another
        // type are discarded.
        if (seekType == null || requestType != CusPersonRelationDepthSelector.SeekType.MANUAL_SELECT.ordinal()) {
            seekType = CusPersonRelationDepthSelector.toSeekType(requestType, symbol);
        }
        if (seekType != null) {
            // ALL keeps symbol but requests type 0. LESS_THAN_5, LESS_THAN_4 and LESS_THAN_3
            // request types 5, 4 and 3 with symbol 0. Any other seek type sends requestType and
            // symbol unchanged.
            if (seekType == CusPersonRelationDepthSelector.SeekType.ALL) {
                seekReqType = 0;
            }
            if (seekType == CusPersonRelationDepthSelector.SeekType.LESS_THAN_5) {
                seekReqType = 5;
                seekSymbol = 0;
            }
            if (seekType == CusPersonRelationDepthSelector.SeekType.LESS_THAN_4) {
                seekReqType = 4;
                seekSymbol = 0;
            }
            if (seekType == CusPersonRelationDepthSelector.SeekType.LESS_THAN_3) {
                seekReqType = 3;
                seekSymbol = 0;
            }
        }
        RmsgListLoadCallback callback = new RmsgListLoadCallback(this, seekType, keyword);
        // Types -99 and -98 both fetch the recommended list. All others fetch the main feed with
        // the seek parameters, channel filters and channelFlag.
        if (requestType == -99) {
            AldeRioApi.requestRecommendRmsgList(keyword, count, callback);
        } else if (requestType == -98) {
            AldeRioApi.requestRecommendRmsgList(keyword, count, callback);
        } else {
            AldeRioApi.requestRmsgList(0, null,
                    extraId, 0, channelId, noChannelId, null,
                    0L, 0L, 0L, 0L, seekReqType, seekSymbol, keyword, count, channelFlag, callback);
        }
    }

    /**
     * For example, type 2, channel "7" and no-channel "" give RmsgListSingleFragment_2_7. The key
     * is also the adapter's filter text and is removed from CacheRemover on each first page.
     */
    protected String getCacheKey() {
        return "RmsgListSingleFragment_" + requestType + "_" + channelId + noChannelId;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // Without arguments every field keeps its declared default; with them, symbol defaults to
        // 1 and lazy loading to on.
        if (arguments != null) {
            requestType = arguments.getInt("BUNDLE_REQUEST_TYPE_INT");
            channelFlag = arguments.getInt("BUNDLE_IN_CHANNEL_FLAG");
            symbol = arguments.getInt("BUNDLE_SYMBOL", 1);
            isMainTab = arguments.getBoolean("BUNDLE_IS_MAIN_TAB_RMSG_LIST", false);
            lazyLoadEnabled = arguments.getBoolean("BUNDLE_ENABLE_LAZY_LOAD_MODE", true);
            needRecordRead = arguments.getBoolean("BUNDLE_NEED_RECORD_READ_RMSG_ID", false);
            showShareAccountWhenNoFriend = arguments.getBoolean("BUNDLE_SHOW_SHARE_ACCOUNT_WHEN_NO_FRIEND", false);
            channelId = arguments.getString("BUNDLE_REQUEST_CHANNEL_ID", "");
            noChannelId = arguments.getString("BUNDLE_REQUEST_NO_CHANNEL_ID", "");
        }
        initData(arguments);
    }

    /** Runs after the arguments are read; a list with fixed parameters (requestType) sets them here. */
    protected void initData(Bundle bundle) {
    }

    @Override
    protected void onLazyShown() {
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    /**
     * Scrolls to the top and then finishes through resumePendingLoad. While one call is pending, a
     * repeat within two seconds is ignored, and after that the stale flag is dropped. With calls
     * at 0 ms, 1500 ms and 2500 ms, the one at 1500 is ignored and the one at 2500 proceeds.
     */
    public void loadMore() {
        if (loadingMore) {
            if (System.currentTimeMillis() - lastRequestTime < 2000) {
                return;
            } else {
                loadingMore = false;
            }
        }
        lastRequestTime = System.currentTimeMillis();
        loadingMore = true;
        if (RecyclerViewUtil.isAtTop(refreshLayout.getRecyclerView())) {
            resumePendingLoad();
        } else {
            // When this smooth scroll stops, the idle handler in initRefreshView calls
            // resumePendingLoad.
            RecyclerViewUtil.smoothScrollToPosition(refreshLayout.getRecyclerView(), 0, new LoadingFooterView(activity));
        }
    }

    /**
     * Keeps the latest offset for the snap made when scrolling stops; with no bound layout, no
     * snapping happens.
     */
    public void bindAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = verticalOffset;
            }
        });
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it applies the mode to every loaded row
     * and redraws.
     */
    public void setLookMode2(int mode) {
        if (lookMode == mode) return;
        lookMode = mode;
        for (int i = 0; i < adapter.getData().size(); i++) {
            adapter.getData().get(i).setLookMode(mode);
        }
        adapter.notifyDataSetChanged();
    }

    public void setShowShareAccount(boolean showShareAccountWhenNoFriend) {
        this.showShareAccountWhenNoFriend = showShareAccountWhenNoFriend;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        // Reloads the first page each time the fragment turns visible.
        if (isVisible) {
            reloadRmsgs(null);
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if ("com.calnonia.action.login.success".equals(intent.getAction())
                || "com.calnonia.action.logout.success".equals(intent.getAction())) {
            showNotLoginHeader(BaseApplication.getInstance().isLoggedIn() ? false : true);
            reloadRmsgs(null);
        }

        if ("ShareAccountListAct_INTENT_UPDATE_MY_SHARE_ACCOUNT_LIST".equals(intent.getAction())
                || "RmsgChannelListFragment_INTENT_UPDATE_FOLLOW_CHANNEL_LIST".equals(intent.getAction())) {
            reloadRmsgs(null);
        }
        if ("RmsgListSingleFragment_INTENT_ADAPTER_NOTIFY_DATA_SET_CHANGE".equals(intent.getAction())) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        // Every intent with an action, matched above or not, is also passed to
        // RmsgDataChangeHelper together with the adapter.
        RmsgDataChangeHelper.getInstance().handleIntent(intent, adapter);
    }
}
