/*
 * Shows one person's page for the account id passed in the intent. The page is a pull-to-refresh
 * parent list whose first row is a user-info header and whose second row hosts a ViewPager listing
 * that person's Rmsg posts. bindViews leads to initView, which wires the refresh layout, bottom
 * buttons and top bar, then calls loadContact. That method fetches the CloudContact through the
 * entity cache, stores it, and has initData build or refresh the adapter. Each page view the pager
 * holder creates is also kept in categoryView, so pull-to-refresh and event-bus broadcasts can
 * reload its list. Event-bus registration lasts from afterContentSet to onActivityDestroyed.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusBottomButtonsBarForPersonalPage;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.CacheRemover;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.BaseApplication;
import notice.ErrorNotice;

public class LianXiPersonActivity extends BaseActivity {

    /**
     * Compared with the signed-in user's id to choose the top-bar buttons, and with the aid of
     * delete-friend events.
     */
    private long userAid;
    private CloudContact contact;
    /**
     * Stays "0" when the intent has no source; it is handed to the bottom buttons with the
     * contact.
     */
    private String source = "0";

    /**
     * Holds the same contact twice. The parent adapter treats position 0 as the header and every
     * later position as the pager row, so two entries give exactly one of each.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<>();
    private ParentRecyclerViewUseCanRefresh recyclerParent;
    private PersonPageAdapter pageAdapter;
    private TopBarForMultiFunc topBar;
    private CanRefreshLayout refreshLayout;

    private CusBottomButtonsBarForPersonalPage bottomButtons;

    /**
     * Set when the pager holder creates its page and null before that, which is why the refresh
     * listener checks it.
     */
    private MyCategoryView categoryView;

    @Override
    public void afterContentSet() {
        // Pairs with the unregister in onActivityDestroyed, so onEventMainThread only receives
        // events while this activity is alive.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void readIntentArgs(Bundle ex) {
        // Expects a non-null bundle. A missing user_aid reads as 0.
        userAid = ex.getLong("user_aid");
        source = ex.getString("source", source);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_friend_market_person;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Lets content draw under the status bar with dark icons; initTopBar then pads the top bar
        // with ImmersionBar.setTitleBar.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void bindViews(View contentView) {
        initView(contentView);
    }


    /**
     * Runs after every contact load, both the first load and a reload triggered by a delete-friend
     * event, and rebuilds the two-row list around the new contact.
     */
    private void initData() {
        contacts.clear();
        contacts.add(contact);
        contacts.add(contact);

        bottomButtons.bindContact(contact, source);

        // The first load creates and attaches the adapter. Later loads reuse it and only notify,
        // because the contacts list it holds is refilled in place.
        if (pageAdapter == null) {//避免重复创建
            pageAdapter = new PersonPageAdapter(contacts);
            recyclerParent.setAdapter(pageAdapter);
        } else {
            pageAdapter.notifyDataSetChanged();
        }


        updateRightButtons();
        // Ends any pull-to-refresh spinner that a reload may have started.
        refreshLayout.onLoadFinished(true, true);
    }

    private void updateRightButtons() {
        // On the user's own page setRightButtons is not called at all. Otherwise a friend gets {8,
        // 5}, statistics and more settings, and anyone else gets {5} only.
        if (userAid != BaseApplication.getInstance().getUserId()) {
            if (contact.getFriendFlag() == 1) {//已经是好友了
                topBar.setRightButtons(new int[]{8, 5});
            } else {
                topBar.setRightButtons(new int[]{5});
            }
        }
    }


    /**
     * onNotCached shows a waiting tip and both the error and loaded paths dismiss it. onLoaded
     * replaces the contact and rebuilds the rows.
     */
    private void loadContact() {
        EntityCacheController.switchAccountCache().fetchModel(
                CloudContact.class, userAid, new EntityCacheController.AbsCacheCallback<CloudContact>() {
                    @Override
                    public void onNotCached() {
                        showWaiting();
                    }

                    @Override
                    public void onError(String errMsg) {
                        dismissTipDelayed();
                        refreshLayout.onLoadFinished(true, true);
                        // Only this exact error text closes the page. Any other error just stops
                        // the spinner and leaves the current content.
                        if (errMsg.equals("账户不存在")) {
                            ToastUtil.showToast(("账户不存在"));
                            finish();
                        }
                    }

                    @Override
                    public void onLoaded(CloudContact entity, boolean isCache, JSONObject rootJson) {
                        dismissTipDelayed();
                        contact = entity;
                        initData();
                    }
                });
    }

    /**
     * Reloads the posts of the pager's current page, but only when that page is a MyCategoryView.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (pageAdapter != null && pageAdapter.getCurrentPageView() instanceof MyCategoryView) {
                ((MyCategoryView) pageAdapter.getCurrentPageView()).refreshData();
            }
        }
    };


    /**
     * Builds the cache key from the class name plus the account id, using 0 while no contact is
     * loaded. Account 42 gives "LianXiPersonActivity42". loadRmsgs removes this entry on a full
     * reload.
     */
    private String cacheKey() {
        return "LianXiPersonActivity" + (contact == null ? 0 : contact.getAccountId());
    }


    private void initTopBar() {
        topBar = findViewById(R.id.topbar);
        ImmersionBar.setTitleBar(this, topBar);
        topBar.showArrowBack();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onMoodClick() {

            }

            @Override
            public void onButtonClick(int type) {
                // 8 and 5 are the values set in updateRightButtons; 99 closes the page.
                if (type == 8) {
                    WidgetUtil.openCloudContactStatistic(self, contact.getAccountId());
                }

                if (type == 5) {
                    WidgetUtil.openMoreSetting(self, contact.getAccountId());
                }

                //结束页面
                if (type == 99) {
                    LianXiPersonActivity.this.finish();
                }
            }

            @Override
            public void onTitleClick(int position) {
            }

            @Override
            public void onLogoClick() {

            }
        });
    }

    private void initView(View contentView) {
        refreshLayout = (CanRefreshLayout) findViewById(R.id.can_refresh_parent);
        // The layout's content view must be a ParentRecyclerViewUseCanRefresh or this cast fails.
        recyclerParent = (ParentRecyclerViewUseCanRefresh) refreshLayout.getContentView();
        recyclerParent.initParent();
        // While the header is visible the bottom buttons are hidden; once it scrolls away they are
        // shown.
        recyclerParent.setOnHeadStateChangedListener(new ParentRecyclerViewUseCanRefresh.OnHeadStateChangedListener() {
            @Override
            public void onHeadShow() {
                if (bottomButtons != null) {
                    bottomButtons.hide();
                }
            }

            @Override
            public void onHeadHide() {
                if (bottomButtons != null) {
                    bottomButtons.show();
                }
            }
        });

        //刷新控件初始化
        refreshLayout.setStyle(0, 0);
        refreshLayout.setRefreshEnabled(true);         //设置是否启用下拉刷新功能
        refreshLayout.setAutoLoadMoreEnabled(false);
        // Pull-to-refresh reloads only the posts list, not the contact. The spinner is ended in
        // loadRmsgs by its onLoadFinished calls.
        refreshLayout.setOnRefreshListener(new CanRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (categoryView != null) {
                    categoryView.refreshData();
                }
            }
        });

        // 底部按钮绑定
        bottomButtons = findViewById(R.id.bottom_button);

        //title 初始化
        initTopBar();

        // Runs last because initData, reached from onLoaded, uses bottomButtons, topBar and
        // refreshLayout, which must already be set.
        loadContact();
    }

    @Override
    public void onEventMainThread(Intent it) {
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(it.getAction())) {
            // Removing before posting debounces the event. A burst of update events gives one
            // refresh, 1000 ms after the last one.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 1000);
        }

        // A follow-count change rebinds both rows so the header shows the new numbers.
        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(it.getAction())) {
            if (pageAdapter != null) {
                pageAdapter.notifyDataSetChanged();
            }
        }

        if ("com.calnonia.action.ACTION_DELETE_FRIEND".equals(it.getAction())) {
            // This local hides the field. Events for other accounts, or with no aid (read as 0),
            // are ignored.
            long userAid = it.getLongExtra("aid", 0);
            if (userAid != this.userAid) {
                return;
            }
            loadContact();
        }
    }


    public class PersonPageAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<CloudContact> {

        /**
         * Keeps the last pager holder created. bindBottomViewPager reads this field rather than
         * the holder it is given.
         */
        private PersonPagerViewHolder holder;

        public PersonPageAdapter(ArrayList<CloudContact> data) {
            super(data);
        }

        @Override
        protected ParentRecyclerViewHolder createBottomViewPagerHolder(ViewGroup parent) {
            return holder = new PersonPagerViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.layout_person_bottom_pager, parent, false));
        }

        @Override
        protected BaseViewHolder createHeaderHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.header_personal_page, parent, false));
        }


        @Override
        protected void bindBottomViewPager(ParentRecyclerViewHolder holder, int position, CloudContact item) {
            // Refreshes each page's list adapter. Any exception, for example before a holder
            // exists, is swallowed, so a rebind never crashes the page.
            try {
                for (int i = 0; i < this.holder.categoryViews.size(); i++) {
                    this.holder.categoryViews.get(i).getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
                //do nothing
            }
        }

        @Override
        protected void bindHeader(BaseViewHolder holder, final int position, CloudContact item) {
            // Binds the activity's contact field, which is the same object as each item in
            // contacts.
            CusUserInfoBar topBar = holder.getView(R.id.user_info_bar);
            topBar.bind(contact, CusUserInfoBar.Mode.PERSONAL_PAGE);
        }

        @Override
        protected ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType getViewType(CloudContact item, int position) {
            int pos = position;
            if (pos == 0) {
                return ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType.HEADER;
            } else {
                return ParentRecyclerMultiTypeAdapterUseCanRefresh.ViewType.BOTTOM_VIEW_PAGER;
            }
        }
    }

    public class PersonPagerViewHolder extends ParentRecyclerViewHolder {

        private ViewPager viewPager;
        private TopBarForMultiFunc titleBar;
        private ArrayList<MyCategoryView> categoryViews = new ArrayList<>();

        public PersonPagerViewHolder(View itemView) {
            super(itemView);

        }

        /**
         * Reads contact directly. That is safe because the adapter, and so this holder, is only
         * created in initData after a contact has been loaded.
         */
        @Override
        protected void initHolderViews(View itemView) {
            titleBar = itemView.findViewById(R.id.viewPagerTitles);
            // The title bar is configured in full but stays hidden.
            titleBar.setVisibility(View.GONE);
            // The "all" count is the sum of the three others: 3 comments, 5 agrees and 2 disagrees
            // give 10 before formatting.
            String allNum = StringUtils.formatCount(contact.getAllCommentCount() + contact.getAllAgreeCount() + contact.getAllDisAgreeCount());
            String commentNum = StringUtils.formatCount(contact.getAllCommentCount());
            String agreeNum = StringUtils.formatCount(contact.getAllAgreeCount());
            String disAgreeNum = StringUtils.formatCount(contact.getAllDisAgreeCount());

            titleBar.setTitleList("所有 " + allNum, "评论 " + commentNum, "抬 " + agreeNum, "杠 " + disAgreeNum);
            titleBar.layoutTitleWithRight();
            titleBar.setItemSpacing(ScreenUtil.dp2px(self, 15f));

            titleBar.setMode(1);
            titleBar.makeRootTransparent();
            titleBar.setListener(new TopBarForMultiFunc.TopBarListener() {
                @Override
                public void onMoodClick() {

                }

                @Override
                public void onButtonClick(int type) {

                }

                @Override
                public void onTitleClick(int position) {
                    // A title tap jumps to that page. With only one page, any position other than
                    // 0 cannot be shown.
                    viewPager.setCurrentItem(position, true);
                }

                @Override
                public void onLogoClick() {

                }
            });
        }

        @Override
        protected CusCanRefreshLayout createPageView(int position) {
            // Each new page replaces categoryView and is added to categoryViews. Pull-to-refresh
            // therefore reaches only the latest page, while rebinding reaches all of them.
            categoryView = new MyCategoryView(self);
            categoryViews.add(categoryView);
            categoryView.initView();
            return categoryView;
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up lazily, so the pager is found even if the base class asks for it before
            // initHolderViews runs.
            if (viewPager == null) {
                viewPager = itemView.findViewById(R.id.viewPager);
            }
            return viewPager;
        }

        @Override
        protected void onPageChanged(int position) {
            titleBar.selectTitle(position);
        }

        @Override
        protected int getPageCount() {
            // One page only, although the title bar lists four titles.
            return 1;
        }
    }

    public class MyCategoryView extends CusCanRefreshLayout {

        /**
         * The same list object backs the CommonRmsgAdapter, so adding to it or clearing it changes
         * what is shown.
         */
        private ArrayList<Rmsg> rmsgs;

        public MyCategoryView(Context context) {
            super(context);
        }

        /**
         * Empty endIds means a full reload. Its size is at least 20 or the number already loaded,
         * so with 35 loaded the reload asks for 35 and the list does not shrink. A non-empty
         * endIds is a load-more cursor and always asks for 20.
         */
        private void loadRmsgs(final String endIds, long startTime) {
            int size;
            if (TextUtils.isEmpty(endIds)) {
                size = Math.max(20, rmsgs.size());
            } else {
                size = 20;//1次只加载20条数据
            }

            AldeRioApi.getPersonalRmsgList(contact.getAccountId(), null,
                    null, null, null, 0, 0,
                    0, 0, endIds, size, new RoomApi.MainThreadParsingCallback() {
                        @Override
                        public void onFailure(Object tag, String err_msg) {
                            ErrorNotice.show(err_msg);
                            // Passes null so the list view finishes its load state with no new
                            // data; the activity's refresh spinner is stopped too.
                            showFirstPageData(null);
                            refreshLayout.onLoadFinished(false, false);
                        }

                        @Override
                        public Object onSuccess(Object tag, JSONObject json) {
                            // Entries that fail with JSONException are skipped. The list returned
                            // here reaches onResponse as onSuccessForwardData.
                            JSONArray ja = JsonUtil.optValue(json, "list", JSONArray.class);
                            // This local hides the field: the field is only changed later, in
                            // getItemCount.
                            ArrayList<Rmsg> rmsgs = new ArrayList<>();
                            if (ja != null && ja.length() > 0) {
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo;
                                    try {
                                        jo = ja.getJSONObject(i);
                                        Rmsg rmsg = new Rmsg(jo);
                                        rmsgs.add(rmsg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return rmsgs;
                        }

                        @Override
                        public void onResponse(Object tag, Object onSuccessForwardData) {
                            // The merge happens inside getItemCount. A full reload clears the list
                            // and drops the cached entry before appending, and the method returns
                            // how many items arrived, for example 20 for a full batch.
                            showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                                @Override
                                public int getItemCount() {
                                    if (TextUtils.isEmpty(endIds)) {
                                        rmsgs.clear();
                                        CacheRemover.getInstance().remove(cacheKey());
                                    }

                                    ArrayList<Rmsg> newPushData = (ArrayList<Rmsg>) onSuccessForwardData;
                                    if (newPushData == null) {
                                        return 0;
                                    }
                                    rmsgs.addAll(newPushData);
                                    refreshLayout.onLoadFinished(false, false);
                                    return newPushData.size();
                                }
                            });
                        }
                    });
        }

        public void initView() {
            rmsgs = new ArrayList<>();
            CommonRmsgAdapter commonRmsgAdapter = new CommonRmsgAdapter(self, rmsgs);
            commonRmsgAdapter.setDisplayMode(CommonRmsgAdapter.Mode.FUNCTION_MORE_AND_RELATION_DEGREE_DISABLE);
            // The empty view is shown whenever the list has no items.
            commonRmsgAdapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
            setAdapter(commonRmsgAdapter);
            // Matches the batch size that loadRmsgs asks for when loading more.
            setCurPageSize(20);
            setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onRefresh() {
                    refreshData();
                }

                @Override
                public void onLoadMore() {
                    // Joins the ids of the items already loaded and sends them as the cursor for
                    // the next batch.
                    loadRmsgs(IdListJoiner.joinIds(rmsgs), 0);
                }
            });
            // Starts the first load as soon as the page is built.
            refreshData();
        }

        public void refreshData() {
            // A null cursor marks this as a full reload from the start.
            loadRmsgs(null, 0);
        }
    }
}
