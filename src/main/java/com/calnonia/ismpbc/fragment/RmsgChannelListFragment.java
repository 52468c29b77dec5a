/*
 * Builds a channel tab as one outer pull-to-refresh recycler with two rows: a header holding a
 * banner of official channel nodes, and a bottom row holding a ViewPager of channel-list pages.
 * Official channels are parsed from GroupApplication's cached JSON into a list that the banner
 * shares by reference. Each page view loads its rows through a chain of three requests (joined,
 * self-created, recommended) and shows the merged result only after the last one. Outer
 * pull-to-refresh, login/logout and update events all end in refreshChannels on the page views
 * kept in categoryViews. The event bus is registered in onViewReady and released in onCleanup.
 */
package com.calnonia.ismpbc.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.account.BaseApplication;
import app.fragment.BaseFragment;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.AllChannelListAct;
import com.calnonia.ismpbc.activity.CreateCustomizedChannelAct;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.activity.RmsgMyJoinListAct;
import com.calnonia.ismpbc.activity.SearchAllAct;
import com.calnonia.ismpbc.adapter.ChannelAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.NoLoginEmptyViewController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.MyChannelBanner;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtils;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RmsgChannelListFragment extends BaseFragment {
    private ParentRecyclerViewUseCanRefresh recyclerView;
    private ChannelPagerAdapter listAdapter;
    private MyChannelBanner channelBanner;
    private TopBarForMultiFunc topBar;
    /**
     * Backing list of the outer adapter. refreshData fills it with exactly two entries so that
     * position 0 binds the header and position 1 binds the pager row; the binders never read the
     * values.
     */
    private ArrayList<Long> channelIds = new ArrayList<>();
    /**
     * Handed by reference to the banner in onBindHeaderHolder, so loadOfficialChannels refills it
     * in place and then only has to notify the adapter.
     */
    private ArrayList<OfficialChannelNode> officialChannels = new ArrayList<>();
    /**
     * Every page view made by createPageView, in creation order; the update events address them by
     * index 0 and 1, guarded by size checks.
     */
    private ArrayList<MyCategoryView> categoryViews = new ArrayList<>();
    /**
     * Decides whether initTopBar applies the immersion title-bar handling.
     */
    private boolean inMainActivity = true;
    CanRefreshLayout refreshLayout;

    public RmsgChannelListFragment() {
        new Runnable() {
            @Override
            public void run() {
                if (listAdapter.getCurrentPageView() instanceof MyCategoryView) {
                    ((MyCategoryView) listAdapter.getCurrentPageView()).refreshChannels();
                }
            }
        };
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister in onCleanup; onEventMainThread receives events only between
        // the two calls.
        eventBus.register(this);
    }

    /**
     * Outer adapter with two view types chosen purely by position; see getViewType.
     */
    public class ChannelPagerAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<Long> {
        private BottomPagerHolder bottomHolder;

        public ChannelPagerAdapter(ArrayList<Long> list) {
            super(list);
        }


        @Override
        protected ParentRecyclerViewHolder onCreateBottomViewPagerHolder(ViewGroup parent) {
            bottomHolder = new BottomPagerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_person_bottom_pager, parent, false));
            return bottomHolder;
        }


        @Override
        protected BaseViewHolder onCreateHeaderHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_rmsg_channel_list, parent, false));
        }

        @Override
        protected void onBindBottomViewPagerHolder(ParentRecyclerViewHolder viewHolder, int position, Long clientChannel) {
            // Rebinding the pager row, for example after refreshData or loadOfficialChannels
            // notifies, only redraws the existing page adapters; no page views are recreated here.
            try {
                for (int i = 0; i < categoryViews.size(); i++) {
                    categoryViews.get(i).getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onBindHeaderHolder(BaseViewHolder headViewHolder, int position, Long item) {
            //隐藏自建按钮
            headViewHolder.getView(R.id.self_create_channel_btn).setVisibility(View.GONE);
            // The banner is looked up again on every header bind and given the same
            // officialChannels list, so refreshed nodes appear after any notifyDataSetChanged.
            channelBanner = headViewHolder.getView(R.id.official_channel_recycler_view);
            channelBanner.setChannelNodes(officialChannels);
        }

        @Override
        protected ViewType getViewType(Long item, int position) {
            // Example: with channelIds of size 2, position 0 gives HEADER and position 1 gives
            // BOTTOM_VIEW_PAGER.
            return position == 0 ? ViewType.HEADER : ViewType.BOTTOM_VIEW_PAGER;
        }
    }


    public class BottomPagerHolder extends ParentRecyclerViewHolder {

        private TopBarForMultiFunc titleBar;
        private ViewPager viewPager;

        public BottomPagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected int getPageCount() {
            // Reports a single page; the title bar below is hidden, so no paging control is shown.
            return 1;
        }

        @Override
        protected void initViews(View clientPagerViewHolder) {
            titleBar = clientPagerViewHolder.findViewById(R.id.viewPagerTitles);
            titleBar.setVisibility(View.GONE);
            titleBar.setTitleList("关注", "自建");
            titleBar.setRightButtons(new int[]{10});
            titleBar.layoutTitleWithRight();
            titleBar.setItemSpacing(ScreenUtil.dp2px(activity, 15.0F));

            titleBar.setListener(new TopBarForMultiFunc.TopBarListener() {
                @Override
                public void onLogoClick() {

                }

                @Override
                public void onTitleClick(int index) {
                    //ViewPager滑动到对应页
                    viewPager.setCurrentItem(index, true);
                }

                @Override
                public void onButtonClick(int which) {
                    // 10 is the only right button registered on this bar above; it opens the full
                    // channel list.
                    if (which == 10) {
                        Intent intent = new Intent(activity, AllChannelListAct.class);
                        ActivityNavigator.startActivity(activity, intent);
                    }
                }

                @Override
                public void onMoodClick() {

                }
            });
        }

        /**
         * 创建对应分页的频道列表视图
         */
        @Override
        protected CusCanRefreshLayout createPageView(int pageIndex) {
            MyCategoryView categoryView = new MyCategoryView(activity);
            // Page views turn off their own refresh and load-more, which leaves pulling to the
            // outer refreshLayout, whose listener refreshes every view in categoryViews.
            categoryView.setRefreshEnable(false);
            categoryView.setAutoLoadMoreEnable(false);
            // Registered here so that the outer refresh and the event handlers can reach this
            // view; initView then starts its first fetch.
            categoryViews.add(categoryView);
            categoryView.initView();
            return categoryView;
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up once from itemView and cached for later calls.
            if (viewPager == null) {
                viewPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            }
            return viewPager;
        }

        @Override
        protected void onPageSelected(int position) {
            // Keeps the hidden title bar's selection in step with the pager.
            titleBar.selectTitle(position);
        }
    }

    /**
     * If GroupApplication has no type list yet, this only asks for one and leaves officialChannels
     * untouched; the official-list update event calls back into this method to parse it. Otherwise
     * the list is rebuilt from scratch. Entries whose JSON throws are skipped, so 4 array elements
     * with one bad one give 3 nodes.
     */
    private void loadOfficialChannels() {
        JSONArray array = GroupApplication.getInstance2().getChannelTypeList();
        if (array == null) {
            //还没有数据时先拉取官方频道列表
            GroupApplication.getInstance2().loadOfficialChannelList();
        } else {
            officialChannels.clear();
            JSONObject object;
            OfficialChannelNode node;
            for (int i = 0; i < array.length(); i++) {
                try {
                    object = array.getJSONObject(i);
                    node = new OfficialChannelNode(object);
                    officialChannels.add(node);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter is still null on the first call, because refreshData runs this before
            // creating it; the header then binds the list that is already filled.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshData() {
        // Cleared first so the list always holds exactly two entries, whatever it held before.
        channelIds.clear();
        //两项分别对应头部和底部分页
        channelIds.add(BaseApplication.getInstance().getUserId());
        channelIds.add(BaseApplication.getInstance().getUserId());
        loadOfficialChannels();
        if (listAdapter == null) {
            listAdapter = new ChannelPagerAdapter(channelIds);
            recyclerView.setAdapter(listAdapter);
        } else {
            listAdapter.notifyDataSetChanged();
        }
        // Ends the outer layout's loading state at once; page rows arrive later through the fetch
        // chain in MyCategoryView.
        refreshLayout.onLoadFinished(true, true);
    }

    /**
     * One channel-list page. Its rows are built by fetchChannels and populateChannels chaining
     * stage 0, then 1, then 2.
     */
    public class MyCategoryView extends CusCanRefreshLayout {
        /**
         * The list the ChannelAdapter displays. It is replaced wholesale only when stage 2
         * finishes, so a partly merged list is never shown.
         */
        private ArrayList<Channel> channels;
        /**
         * Scratch list built up across the three stages and cleared when stage 0's result arrives.
         */
        private ArrayList<Channel> mergedChannels;
        /**
         * Incremented only when stage 0 starts; stages 1 and 2 capture the same value, so
         * responses from an older chain are dropped once a newer refresh begins.
         */
        private int loadGeneration;

        public MyCategoryView(Context context) {
            super(context);
        }


        /**
         * Appends one stage's rows to mergedChannels, then starts the next stage. Stages 0 and 1
         * add a header row (id -2, rmsgCount set to the full result size) and at most 3 channels;
         * stage 2 adds a header without a count and up to 100 channels. An empty stage adds
         * nothing, not even its header. Example: 5 joined, 0 self-created and 8 recommended give
         * 1+3, then 0, then 1+8, which makes 13 rows.
         */
        final void populateChannels(int listCategory, ArrayList<Channel> objects) {


            // A null result counts as an empty list, so that stage adds no rows but the chain
            // still moves on.
            if (objects == null) {
                objects = new ArrayList<Channel>();
            }

            if (listCategory == 0) {
                mergedChannels.clear();
            }

            int maxSize = 3;
            if (listCategory == 0 && !objects.isEmpty()) {
                //生成headerView
                Channel headerView = new Channel();
                headerView.setName("加入的");
                headerView.setId(-2l);
                headerView.setRmsgCount(objects.size());
                mergedChannels.add(headerView);
            } else if (listCategory == 1 && !objects.isEmpty()) {
                //生成headerView
                Channel headerView = new Channel();
                headerView.setName("自建的");
                headerView.setId(-2l);
                headerView.setRmsgCount(objects.size());
                mergedChannels.add(headerView);
            } else if (listCategory == 2 && !objects.isEmpty()) {
                //生成headerView
                Channel headerView = new Channel();
                headerView.setName("大家都在看");
                headerView.setId(-2l);
                mergedChannels.add(headerView);
                maxSize = 100;
            }

            for (int i = 0; i < Math.min(maxSize, objects.size()); i++) {
                mergedChannels.add(objects.get(i));
            }

            //依次拉取加入的、自建的和大家都在看的频道，全部拉取后再显示
            if (listCategory == 0) {
                fetchChannels(null, 1);
            } else if (listCategory == 1) {
                fetchChannels(null, 2);
            } else if (listCategory == 2) {
                // Copied in place because the adapter holds this list object; assigning a new list
                // would not reach it.
                channels.clear();
                channels.addAll(mergedChannels);
                refreshLayout.onLoadFinished(false, false);
            }
        }

        /**
         * The category picks the endpoint: 0 is followed channels, 1 is self-created channels,
         * anything else is recommended channels. A fetch for category 0 also starts a new
         * generation.
         */
        private void fetchChannels(final String searchKey, int listCategory) {
            if (listCategory == 0) {
                loadGeneration++;
            }
            // Captured now so that the callback can compare it against the field when the response
            // arrives.
            final int generation = loadGeneration;
            if (TextUtils.isEmpty(searchKey)) {
                Math.max(20, channels.size());
            }
            RoomApi.MainThreadParsingCallback callback = new RoomApi.MainThreadParsingCallback() {
                @Override
                public void onFailure(Object tag, String error) {
                    // After a failure no later stage is requested, so mergedChannels and channels
                    // keep what they already held.
                    ToastUtil.show(error);
                    MyCategoryView.this.showFirstPageData(null);
                    refreshLayout.onLoadFinished(false, false);
                }

                @Override
                public Object onSuccess(Object tag, JSONObject jo) {
                    // Each parsed item is tagged by category below; items whose JSON throws are
                    // left out of the returned list.
                    JSONArray array = JsonUtils.getValue(jo, "list", JSONArray.class);
                    ArrayList<Channel> channelList = new ArrayList<Channel>();
                    if (array != null && array.length() > 0) {
                        JSONObject object;
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                object = array.getJSONObject(i);
                                Channel channel = new Channel(object);
                                if (listCategory == 1) {//创建的
                                    channel.setSelfFlag(1);
                                } else if (listCategory == 0) {//加入的
                                    channel.setFollowFlag(1);
                                } else if (listCategory == 2) {//大家都在看
                                    channel.setRecommendChannelStyle(true);
                                }
                                channelList.add(channel);
                                // Each channel is put into the account cache, and saveCache runs
                                // once after the loop, only when the array had items.
                                EntityCacheController.switchAccountCache().putModel(channel, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        EntityCacheController.saveCache();
                    }
                    return channelList;
                }

                @Override
                public void onResponse(Object t, final Object result) {
                    // A newer stage-0 fetch has started since this request, so its result is
                    // discarded.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Only the last stage goes through showFirstPageData(...). The earlier stages
                    // populate directly so that the next request is issued.
                    if (listCategory == 2) {
                        MyCategoryView.this.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                            @Override
                            public int getItemCount() {
                                populateChannels(listCategory, (ArrayList<Channel>) result);
                                return 0;
                            }
                        });
                    } else {
                        populateChannels(listCategory, (ArrayList<Channel>) result);
                    }
                }
            };
            if (listCategory == 1) { //创建的
                AldeRioApi.getSelfCreatedChannels(BaseApplication.getInstance().getUserId(), callback);
            } else if (listCategory == 0) {//加入的
                AldeRioApi.getFollowedChannels(BaseApplication.getInstance().getUserId(), callback);
            } else {//大家都在看
                AldeRioApi.getRecommendedChannels(callback);
            }
        }


        /**
         * Allocates channels and mergedChannels, so it has to run before any fetch. createPageView
         * calls it right after building the view.
         */
        public void initView() {
            channels = new ArrayList<>();
            mergedChannels = new ArrayList<Channel>();
            // The adapter keeps this channels list, which populateChannels later refills in place.
            ChannelAdapter adapter = new ChannelAdapter(activity, channels, true);
            adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) getRecyclerView().getParent());
            setAdapter(adapter);
            setCurPageSize(20);
            setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onRefresh() {
                    refreshChannels();
                }

                @Override
                public void onLoadMore() {
                    // Load more restarts the chain at stage 0, which bumps the generation and
                    // discards responses still in flight.
                    fetchChannels(IdListJoiner.joinIds(channels), 0);
                }
            });
            refreshChannels();
        }


        public void refreshChannels() {
            fetchChannels(null, 0);//0 为获取频道列表
        }
    }

    /**
     * Passes the current login state along with the root frame and the refresh layout. It runs
     * again on login and logout so the controller gets the new state.
     */
    private void setupNoLoginView() {
        ViewGroup viewGroup = rootView.findViewById(R.id.root_frame);
        View gotoLoginAccountView = rootView.findViewById(R.id.can_refresh_parent);
        NoLoginEmptyViewController.getInstance().bindView(
                activity,
                NoLoginEmptyViewController.ViewTypeEnum.TAB_CHANNEL_LIST,
                viewGroup,
                gotoLoginAccountView,
                BaseApplication.getInstance().isLoggedIn()
        );
    }

    @Override
    protected void initViews(View view) {

        // refreshLayout is needed first because the recycler is its content view;
        // recyclerView.init runs before refreshData sets the adapter.
        refreshLayout = view.findViewById(R.id.can_refresh_parent);
        recyclerView = (ParentRecyclerViewUseCanRefresh) refreshLayout.getContentView();
        recyclerView.init();
        refreshLayout.setStyle(0, 0);
        refreshLayout.setRefreshEnabled(true);
        refreshLayout.setAutoLoadMoreEnabled(false);
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (categoryViews != null) {
                    for (int i = 0; i < categoryViews.size(); i++) {
                        MyCategoryView cv = categoryViews.get(i);
                        cv.refreshChannels();
                    }
                }
            }
        });
        // The top bar and adapter are set up before setupNoLoginView, so every view it binds
        // already exists.
        initTopBar();
        refreshData();
        setupNoLoginView();
    }

    private void initTopBar() {
        topBar = rootView.findViewById(R.id.topbar);
        if (inMainActivity) {
            ImmersionBar.setTitleBar(this, topBar);
        }
        topBar.setTitleList("俱乐部");
        // Button ids 1 and 0 are registered: 1 opens search and 0 opens the screen that creates a
        // customized channel.
        topBar.setRightButtons(new int[]{1, 0});
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int index) {

            }

            @Override
            public void onButtonClick(int which) {
                if (which == 1) {
                    Intent intent = new Intent(activity, SearchAllAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (which == 0) {
                    Intent intent = new Intent(activity, CreateCustomizedChannelAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
                if (which == 9) {
                    Intent intent = new Intent(activity, RmsgMyJoinListAct.class);
                    ActivityNavigator.startActivity(activity, intent);
                }
            }

            @Override
            public void onMoodClick() {

            }

        });
    }

    @Override
    public void onCleanup() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        // Events with no action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Login and logout are handled the same way: rebind the no-login view, reload official
        // channels and refresh every page view.
        if ("com.calnonia.action.login.success".equals(intent.getAction()) ||
                "com.calnonia.action.logout.success".equals(intent.getAction())) {
            setupNoLoginView();
            loadOfficialChannels();
            for (int i = 0; i < categoryViews.size(); i++) {
                categoryViews.get(i).refreshChannels();
            }
        }

        if ("RmsgChannelListFragment_INTENT_UPDATE_FOLLOW_CHANNEL_LIST".equals(intent.getAction())) {
            // Guarded by size because the page view may not exist yet.
            if (categoryViews.size() > 0) {
                categoryViews.get(0).refreshChannels();
            }
        }

        // Acts only when a second page view exists in categoryViews.
        if ("RmsgChannelListFragment_INTENT_UPDATE_SELF_CREATE_CHANNEL_LIST".equals(intent.getAction())) {
            if (categoryViews.size() > 1) {
                categoryViews.get(1).refreshChannels();
            }
        }

        if ("RmsgChannelListFragment_INTENT_UPDATE_OFFICIAL_CHANNEL_LIST".equals(intent.getAction())) {
            loadOfficialChannels();
        }
    }

    @Override
    protected void initArguments(Bundle args) {
        // Decides whether initTopBar applies ImmersionBar.setTitleBar to the top bar.
        inMainActivity = (getActivity() instanceof MainActivity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_rmsg_channel_list;
    }
}
