/*
 * Shows a user's personal page for an account id taken from the intent. initViews starts a fetch
 * through EntityCacheController, and onLoaded stores the contact and calls initData, which creates
 * PersonPageAdapter on first load and only notifies it afterwards. The adapter shows a header row
 * with the user info bar and a pager row whose four tabs are MyCategoryView comment lists, each
 * paging comments from ArticleApi by the sender's account. BottomPagerHolder creates those tabs
 * and wires the tab strip to the pager. Event-bus intents either schedule a reload of the visible
 * tab or rebind the rows, and a top-right menu toggles follow and blacklist state when the page
 * belongs to another user.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.viewpager.widget.ViewPager;

import app.account.BaseApplication;
import com.calnonia.util.ToastHelper;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerMultiTypeAdapterUseCanRefresh;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewHolder;
import com.calnonia.core.widget.parentRecyclerFramework.ParentRecyclerViewUseCanRefresh;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.DiscussCommentAllMixedAdapter;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.ResultListener;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusUserInfoBar;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.StringUtils;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussPersonNewActivity extends BaseActivity {
    private ParentRecyclerViewUseCanRefresh refreshLayout;
    private PersonPageAdapter adapter;
    /**
     * Holds the same contact twice. Its size of two sets the row count, and getViewType makes row
     * 0 the header and row 1 the pager.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<>();
    /**
     * Account id from the intent; used for the fetch and to decide whether this is the logged-in
     * user's own page.
     */
    private long userAid;
    private CloudContact contact;

    /**
     * Filled in by BottomPagerHolder.initView with the tab strip it finds.
     */
    private TopBarForMultiFunc topBar;

    @Override
    protected int getLayoutId2() {
        return R.layout.act_discuss_person_new;
    }

    /**
     * Reloads only the tab now shown in the pager, and only when that view is a MyCategoryView.
     * Other tabs keep their data.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCurrentPageView() instanceof MyCategoryView) {
                MyCategoryView myCategoryView = (MyCategoryView) adapter.getCurrentPageView();
                myCategoryView.reloadComments();
            }
        }
    };

    private void initData() {
        // The list is rebuilt on every load, so a second onLoaded still leaves exactly two rows.
        contacts.clear();
        contacts.add(contact);
        contacts.add(contact);
        // The first load creates the adapter and attaches it. Later loads only notify it, which
        // rebinds the header and the pager row.
        if (adapter == null) {
            adapter = new PersonPageAdapter(contacts);
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadContact() {
        EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, userAid, new EntityCacheController.AbsCacheCallback<CloudContact>() {
            @Override
            public void onNotCached() {
                showWaiting();
            }

            @Override
            public void onError(String msg) {
                dismissTipDelayed();
                // Only this exact message closes the page. Any other error just hides the waiting
                // tip and leaves the page without rows.
                if (msg.equals("账户不存在")) {
                    ToastUtil.showToast("账户不存在");
                    finish();
                }
            }

            @Override
            public void onLoaded(CloudContact contact, boolean isCache, JSONObject object) {
                dismissTipDelayed();
                // The contact must be stored before initData, because the header binding and
                // BottomPagerHolder.initView read this field.
                DiscussPersonNewActivity.this.contact = contact;
                initData();
            }
        });
    }

    protected void initViews(View v) {
        refreshLayout = findViewById(R.id.parentRecyclerView);
        refreshLayout.init();
        // 顶部导航
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        topbar.setTitle("个人主页");
        // The right button appears only when userAid differs from BaseApplication's current user
        // id, so the menu is never offered on one's own page.
        topbar.showButtons(true, false, userAid != BaseApplication.getInstance().getUserId());
        if (userAid != BaseApplication.getInstance().getUserId())
            topbar.setButtonImage(R.drawable.top_point_menu, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onCenterClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                showContactMenu();
            }
        });
        // The fetch starts only after refreshLayout is initialised, because onLoaded attaches the
        // adapter to it.
        loadContact();
    }

    private void showContactMenu() {
        // Taps before the contact has loaded do nothing.
        if (contact == null) return;
        // Relation flags 2 and 4 both count as followed. Both labels and the blacklist branch come
        // from values read when the menu opens, not when an item is chosen.
        final boolean isFollow = contact.getRelationFlag() == 2 || contact.getRelationFlag() == 4;
        final boolean isBlack = contact.isBlack();
        String menu1 = isFollow ? "取消关注" : "关注";
        String menu2 = isBlack ? "解除黑名单" : "加入黑名单";
        ListMenuDialog menuDialog = new ListMenuDialog(self, new String[]{menu1, menu2});
        menuDialog.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter adapter, int position) {
                // When WidgetUtil.checkLoggedIn returns true, the selection is dropped and no
                // request is sent.
                if (WidgetUtil.checkLoggedIn(self)) {
                    return;
                }
                if (position == 0) {
                    // 关注关系切换
                    CusUserInfoBar.toggleRelation(self, contact, new ResultListener() {
                        @Override
                        public void onSuccess() {
                            // A rebind redraws the header, so the info bar shows the new relation.
                            DiscussPersonNewActivity.this.adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                } else if (position == 1) {
                    // Chooses add or remove from the isBlack value captured when the menu was
                    // built.
                    if (!isBlack) {
                        AldeRioApi.addToBlacklist(contact.getAccountId(), new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tReqTag, String errmsg) {
                                ToastHelper.show(errmsg);
                            }

                            @Override
                            public void onSuccess(Object tReqTag, JSONObject response) {
                                // On success only the local contact's flag changes. No row is
                                // rebound here.
                                contact.setBlackFlag(1);
                                ToastHelper.show("已加入黑名单");
                            }
                        });
                    } else {
                        AldeRioApi.removeFromBlacklist(contact.getAccountId(), new RoomApi.JsonCallback() {
                            @Override
                            public void onFailure(Object tReqTag, String errmsg) {
                                ToastHelper.show(errmsg);
                            }

                            @Override
                            public void onSuccess(Object tReqTag, JSONObject response) {
                                contact.setBlackFlag(0);
                                ToastHelper.show("已解除黑名单");
                            }
                        });
                    }
                }

            }
        });
        menuDialog.showAtBottom();
    }

    @Override
    public void afterContentSet() {
        // Registration here pairs with the unregister in onActivityDestroyed, so onEventMainThread
        // only receives events while the page exists.
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View v) {
        initViews(v);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent curIntent) {
        if ("WidgetUtil_EVENT_UPDATE_COMMENT_AND_ARTICLE".equals(curIntent.getAction())) {
            // Each update event cancels any pending reload and schedules a new one 1000 ms later.
            // Three events arriving 300 ms apart therefore cause one reload, about a second after
            // the last.
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 1000);
        }

        if ("GroupCloudContactsTabFragment_EVENT_UPDATE_FOLLOW_NUM".equals(curIntent.getAction())) {
            // A rebind picks up new follow counts. The null check covers events that arrive before
            // the contact has loaded.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        userAid = bundle.getLong("user_aid");
    }

    /**
     * Uses two view types chosen only by row position. Binding reads the activity's contact field
     * rather than the row item.
     */
    public class PersonPageAdapter extends ParentRecyclerMultiTypeAdapterUseCanRefresh<CloudContact> {
        private BottomPagerHolder bottomHolder;

        public PersonPageAdapter(ArrayList<CloudContact> datas) {
            super(datas);
        }

        @Override
        protected ParentRecyclerViewHolder onCreateBottomViewPagerHolder(ViewGroup parent) {
            // The holder is kept so onBindBottomViewPager can reach the tab views it created.
            bottomHolder = new BottomPagerHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_person_bottom_pager, parent, false));
            return bottomHolder;
        }

        @Override
        protected BaseViewHolder onCreateHeaderHolder(ViewGroup parent) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_personal_page, parent, false));
        }

        @Override
        protected void onBindBottomViewPager(ParentRecyclerViewHolder helper, int position, CloudContact item) {
            // Rebinding the pager row does not recreate tabs. It asks each existing tab's list
            // adapter to redraw, and any exception thrown here is swallowed.
            try {
                for (int i = 0; i < bottomHolder.categoryViews.size(); i++) {
                    MyCategoryView myCategoryView = bottomHolder.categoryViews.get(i);
                    myCategoryView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }

        @Override
        protected void onBindHeader(BaseViewHolder helper, int viewType, CloudContact item) {
            CusUserInfoBar cusUserInfoBar = helper.getView(R.id.user_info_bar);
            cusUserInfoBar.bind(contact, CusUserInfoBar.Mode.PERSONAL_PAGE);
        }

        @Override
        protected ViewType getViewType(CloudContact item, int position) {
            // With the two-entry list, position 0 gives HEADER and position 1 gives
            // BOTTOM_VIEW_PAGER.
            return position == 0 ? ViewType.HEADER : ViewType.BOTTOM_VIEW_PAGER;
        }
    }

    /**
     * One tab's comment list. listType and firstTab select the query filter, and the comments list
     * is shared with the list adapter, so edits made in loadComments appear when the layout
     * redraws.
     */
    public class MyCategoryView extends CusCanRefreshLayout {
        private ArrayList<Comment> comments;
        /**
         * Stays -2 until setupList sets the real type.
         */
        private int listType = -2;
        private boolean firstTab = false;

        public MyCategoryView(Context context) {
            super(context);
        }

        /**
         * A null or empty startIds means a first page. Otherwise it carries the ids of comments
         * already shown, and the server continues after them.
         */
        private void loadComments(String startIds, long sinceTime) {
            final long lastUpdateTimeFollow = System.currentTimeMillis();
            RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object tReqTag, String errmsg) {
                    ToastHelper.show(errmsg);
                    showFirstPageData(null);
                }

                @Override
                public void onSuccess(Object tReqTag, JSONObject response) {
                    showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                        @Override
                        public int getItemCount() {
                            // A first page replaces the current list, while a load-more response
                            // is appended to it.
                            if (StringUtils.isEmpty(startIds)) {
                                if (comments.size() > 0) {
                                    comments.clear();
                                }
                            }
                            int index = 0;
                            JSONArray jsonArray = response.optJSONArray("list");
                            ArrayList<Comment> temps = new ArrayList<>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // The count handed back is the length of the "list" array, taken
                                // before parsing. Entries that throw while parsing are logged and
                                // skipped.
                                index = jsonArray.length();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        Comment comment = new Comment(object);
                                        // Tabs with listType -2 mark each comment with 1, and all
                                        // other tabs use 100.
                                        if (listType != -2) {
                                            comment.setSpecialMark(100);
                                        } else {
                                            comment.setSpecialMark(1);
                                        }
                                        temps.add(comment);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Parsed comments are appended together after the loop, so the
                                // shared list changes in one step.
                                comments.addAll(temps);
                            }
                            return index;
                        }
                    });
                }
            };


            // With the types set in createPageView, tab 0 (listType -2, first tab) gives
            // filterType 0, tab 1 (listType -2) gives 1, and tabs 2 and 3 (listType 1 and -1) give
            // -1.
            int filterType = firstTab ? 0 : (listType == -2 ? 1 : -1);
            // Requests 20 items, matching setCurPageSize(20) in setupList. contact must be loaded
            // here, which holds because tabs exist only after onLoaded.
            ArticleApi.getCommentListBySenderAid(contact.getAccountId(), filterType, listType, 20, startIds, callback);
        }

        public void reloadComments() {
            // A null start id makes the response replace the list as a fresh first page.
            loadComments(null, 0);
        }

        /**
         * Must run before any load, because it creates the comments list that loadComments reads
         * and clears.
         */
        public void setupList(int listType, boolean firstTab) {
            this.listType = listType;
            this.firstTab = firstTab;
            comments = new ArrayList<>();
            BaseQuickAdapter<Comment, BaseViewHolder> adapter = new DiscussCommentAllMixedAdapter(self, comments);
            // The empty view is attached to the recycler's parent and appears when the list has no
            // comments.
            adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) getRecyclerView().getParent());
            setAdapter(adapter);
            setCurPageSize(20);
            setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onRefresh() {
                    reloadComments();
                }

                @Override
                public void onLoadMore() {
                    // The ids of everything loaded so far are joined into the start marker, so the
                    // next page continues after the last shown comment.
                    String startSocialIds = IdListJoiner.joinIds(comments);
                    loadComments(startSocialIds, 0);
                }
            });
            // Each tab fetches its first page as soon as the pager creates it.
            reloadComments();
        }
    }

    /**
     * Holder for the pager row. It creates the tab views, keeps them in categoryViews and links
     * the tab strip with the pager.
     */
    public class BottomPagerHolder extends ParentRecyclerViewHolder {
        private TopBarForMultiFunc topBar;
        private ViewPager viewPager;
        private ArrayList<MyCategoryView> categoryViews = new ArrayList<>();

        public BottomPagerHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected ViewPager getViewPager() {
            // Looked up once and cached, since the base holder may ask for it repeatedly.
            if (viewPager == null) {
                viewPager = itemView.findViewById(R.id.viewPager);
            }
            return viewPager;
        }

        @Override
        protected int getPageCount() {
            // Four pages, matching the four titles set in initView.
            return 4;
        }

        @Override
        protected CusCanRefreshLayout createPageView(int position) {
            MyCategoryView categoryView = new MyCategoryView(self);
            // Pull-to-refresh is off on each tab. Reloads come from refreshTask or from the
            // event-driven reload instead.
            categoryView.setRefreshEnable(false);
            // Views are kept in creation order, and onBindBottomViewPager walks this list.
            categoryViews.add(categoryView);
            // Maps position to list type: positions 0 and 1 give -2, 2 gives 1, and 3 gives -1.
            // Only position 0 is flagged as the first tab.
            int listType = position <= 1 ? -2 : (position == 2 ? 1 : -1);
            categoryView.setupList(listType, position == 0);
            return categoryView;
        }

        @Override
        protected void onPageChanged(int position) {
            // Keeps the strip highlight in step with swipes.
            topBar.selectTitle(position);
        }

        @Override
        protected void initView(View itemView) {
            topBar = itemView.findViewById(R.id.viewPagerTitles);
            // Shares the strip with the activity's field of the same name.
            DiscussPersonNewActivity.this.topBar = topBar;
            // The first title sums all three counts. For example, 12 comments, 3 agrees and 5
            // disagrees give "所有 " followed by formatCount(20). This reads the loaded contact,
            // which exists because the adapter is created only in onLoaded.
            String allCount = StringUtils.formatCount(contact.getAllCommentCount() + contact.getAllAgreeCount() + contact.getAllDisAgreeCount());
            String commentCount = StringUtils.formatCount(contact.getAllCommentCount());
            String agreeCount = StringUtils.formatCount(contact.getAllAgreeCount());
            String disagreeCount = StringUtils.formatCount(contact.getAllDisAgreeCount());
            topBar.setTitleList("所有 " + allCount, "评论 " + commentCount, "抬 " + agreeCount, "杠 " + disagreeCount);

            topBar.layoutTitleWithRight();
            topBar.setItemSpacing(ScreenUtil.dp2px(self, 15.0F));
            topBar.setMode(1);
            topBar.makeRootTransparent();

            topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
                @Override
                public void onButtonClick(int leftIconIndex) {
                }

                @Override
                public void onTitleClick(int index) {
                    // A title tap animates the pager to that tab, and onPageChanged then moves the
                    // highlight.
                    viewPager.setCurrentItem(index, true);
                }

                @Override
                public void onMoodClick() {

                }

                @Override
                public void onLogoClick() {
                }
            });
        }
    }
}
