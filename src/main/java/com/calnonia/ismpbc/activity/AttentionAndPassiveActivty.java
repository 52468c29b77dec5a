/*
 * Shows either the accounts a given account follows (type 1) or its fans (any other type), with a
 * swipe-to-delete action on each row. initData reads the intent extras, wires the adapter to the
 * shared contacts list and then picks a loader. The follow branch fills contacts from
 * AldeRioApi.getFollowList. The fans branch installs pull-to-refresh handlers that call
 * loadContacts, which empties contacts and caches the current user's fans count. The event bus is
 * registered after the content is set and unregistered on destroy. Leaving the fans list with
 * needMarkNewItem marks new-fan nodes read and posts a fans-count update.
 */
package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.InterceptAllWhenOnSwipeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.PersonTagStateController;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionAndPassiveActivty extends BaseActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * Same list instance the adapter renders, so code that adds to or clears it must call
     * notifyDataSetChanged for rows to match.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    private long targetAccountId;
    private int accessMode;
    /**
     * 1 selects the follow list; any other value selects the fans branch, and only 2 enables
     * new-fan marking and highlighting.
     */
    private int listType;
    private boolean needMarkNewItem = false;
    /**
     * Shown in the title until a non-empty follow-list response replaces it with the loaded size.
     */
    private int count;
    private ArrayList<Long> newItemAccountIds = new ArrayList<>(); // 需要标识为新粉丝的id列表
    private ArrayList<InterceptAllWhenOnSwipeLayout> swipeLayouts = new ArrayList<>(); // 保存SwipeLayout，保证同时只能展开一个

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void finish() {
        // Same condition that filled newItemAccountIds in initData, so nodes are only marked read
        // when they were highlighted.
        if (listType == 2 && needMarkNewItem) {
            QuanAssistantController.getInstance().markNodesRead(210001);
            //通知更新粉丝数
            EventBus.getDefault().post(new Intent("GroupCloudContactsTabFragment_EVENT_UPDATE_FANS_NUM"));
        }
        super.finish();
    }

    @Override
    public void onEventMainThread(Intent event) {
        if (null == event)
            return;
        if ("com.calnonia.action.ACTION_FRIEND_LIST_NEED_UPDATE".equals(event.getAction())) {
            // Only the fans branch reacts; the follow list is refreshed only through reloadList
            // after a delete.
            if (listType !=1){
                loadContacts(0);
            }
        }
    }

    private void initData() {
        // Missing extras fall back to id -1, type 1 and count -1, so a bare intent shows the
        // follow list titled with (-1).
        targetAccountId = getIntent().getLongExtra("id", -1);
        listType = getIntent().getIntExtra("type", 1);
        count = getIntent().getIntExtra("count", -1);
        needMarkNewItem = getIntent().getBooleanExtra("needMarkNewItem", false);
        // Sender ids are collected before the adapter binds any row, so convert can already
        // highlight new fans on the first pass.
        if (needMarkNewItem && listType == 2) {
            ArrayList<QuanAssistantController.QuanAssistantNode> quanAssistantContactList = QuanAssistantController.getInstance().getNodesByType(210001);
            for (int i = 0; i < quanAssistantContactList.size(); i++) {
                newItemAccountIds.add(Long.valueOf(quanAssistantContactList.get(i).getSender().getAccountId()));
            }
        }
        topbar.showButtons(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        adapter = new MyAdapter(self, contacts);
        recyclerView.setAdapter(adapter);
        springView.setType(SpringView.Type.FOLLOW);
        // The empty layout is added to the RecyclerView's parent and shown while contacts has no
        // items.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        LinearLayoutManager manager = new LinearLayoutManager(self);
        hideLoading();
        if (listType == 1) {
            topbar.setTitle("关注的人(" + count + ")");
            loadFollowList();
        } else {
            topbar.setTitle("粉丝(" + count + ")");
            // Header, footer and listener are only installed here, so the follow list gets no
            // pull-to-refresh or load-more.
            springView.setHeader(new SpringHeaderView(self));
            springView.setFooter(new SpringFooterView(self));
            loadContacts(0);

            // 设置swiprefresh监听
            springView.setListener(new SpringView.SpringListener() {
                @Override
                public void onRefresh() {
                    contacts.clear();
                    loadContacts(0);
                }

                @Override
                public void onLoadMore() {
                    loadContacts(1);
                }
            });
        }
        recyclerView.setLayoutManager(manager);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void deleteContact(final CloudContact contact) {
        // On failure only the waiting tip is dismissed and the list stays as it was; on success
        // reloadList refetches the follow list.
        AldeRioApi.removeContact(contact.getAccountId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object error, String msg) {
                dismissTipDelayed();
            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissTipDelayed();
                reloadList();
            }
        });
    }

    // 0: 刷新，1: 加载更多
    private void loadContacts(final int action) {
        // Action 0 empties contacts before the fetch; action 1 keeps the existing items.
        if (action == 0) {
            contacts.clear();
        } else if (action == 1 && !contacts.isEmpty()) {
            long startIndex = contacts.get(contacts.size() - 1).getId();
        }
        // Fetches the signed-in user's own model, not targetAccountId, and stores its fans count
        // in shared preferences. Not-cached and error callbacks do nothing, so the stored count
        // keeps its previous value.
        EntityCacheController.switchAccountCache().fetchModel(CloudContact.class, BaseApplication.getInstance().getUserId(), new EntityCacheController.AbsCacheCallback<CloudContact>() {
            @Override
            public void onLoaded(CloudContact cloudContact, boolean fromNet, JSONObject responseObject) {
                int fansCount = cloudContact.getFansCount();
                SharedPrefUtils.putIntPref(BaseApplication.getInstance(), "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FANS_NUM", fansCount);
            }

            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    private void reloadList() {
        // Clearing and notifying first removes the old rows at once, before the new response
        // arrives.
        contacts.clear();
        adapter.notifyDataSetChanged();
        loadFollowList();
    }

    private void loadFollowList() {
        // Results are appended to contacts, so callers clear the list first, as reloadList does.
        AldeRioApi.getFollowList(targetAccountId, 0, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object error, String msg) {

            }

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                try {
                    JSONArray jsonArray = response.optJSONArray("list");
                    // A missing or empty "list" leaves contacts and the title untouched. For
                    // example, after deleting the last followed account, the empty view shows but
                    // the title keeps its old count.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            CloudContact followContact = CloudContact.toCloudContact(object, "profile");
                            contacts.add(followContact);
                        }
                        // The title counts the loaded rows; 12 parsed entries give 关注的人(12).
                        topbar.setTitle("关注的人(" + contacts.size() + ")");
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView_publish);
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.activity_attention_passive_list;
    }

    public class MyAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

        public MyAdapter(Context context, List<CloudContact> data) {
            super(R.layout.item_attention_passive, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CloudContact contact) {
            final InterceptAllWhenOnSwipeLayout swipeLayout = helper.getView(R.id.swipe_layout);
            // A view holder rebound to another contact returns the same layout, so contains keeps
            // each layout listed once.
            if (!swipeLayouts.contains(swipeLayout)) {
                swipeLayouts.add(swipeLayout);
            }
            swipeLayout.setClickToClose(true);
            swipeLayout.setOnActionDownListener(new InterceptAllWhenOnSwipeLayout.OnActionDownListener() {
                @Override
                public void onActionDown() {
                    // Touching any row closes every other known swipe layout, which keeps at most
                    // one row open.
                    for (int i = 0; i < swipeLayouts.size(); i++) {
                        if (swipeLayouts.get(i) != swipeLayout) {
                            swipeLayouts.get(i).close(true);
                        }
                    }
                }
            });
            // Swipe is enabled when viewing one's own list with accessMode 0, or another account's
            // list with a non-zero accessMode. With the default 0, only one's own list can be
            // swiped.
            if (targetAccountId == BaseApplication.getInstance().getUserId()) {
                if (accessMode == 0) {
                    swipeLayout.setSwipeEnabled(true);
                } else {
                    swipeLayout.setSwipeEnabled(false);
                }
            } else {
                if (accessMode == 0) {
                    swipeLayout.setSwipeEnabled(false);
                } else {
                    swipeLayout.setSwipeEnabled(true);
                }
            }
            helper.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The waiting tip is dismissed in both callbacks of deleteContact.
                    showWaiting();
                    deleteContact(contact);
                    // Tag listeners are notified as soon as the request is sent, without waiting
                    // for the server's answer.
                    PersonTagStateController.getInstance().notifyTagsUpdated();

                }
            });
            CircularImage person = (CircularImage) helper.getView(R.id.logo);
            person.setVisibility(View.GONE);
            CusPersonLogoView iv_logo = (CusPersonLogoView) helper.getView(R.id.iv_img);
            TextView nameView = (TextView) helper.getView(R.id.name);
            TextView tv_fans_num = (TextView) helper.getView(R.id.tv_fans_num);
            TextView contentView = (TextView) helper.getView(R.id.contentView);
            TextView tv_attention = (TextView) helper.getView(R.id.tv_attention);
            // When both times are non-zero, the be-followed time written next wins. When both are
            // zero, no text is set and the view keeps whatever it last showed.
            if (contact.getFollowTime() != 0) {
                contentView.setText(DateUtil.formatTimestamp(contact.getFollowTime(), "yyyy年MM月dd日"));
            }
            if (contact.getBeFollowTime() != 0) {
                contentView.setText(DateUtil.formatTimestamp(contact.getBeFollowTime(), "yyyy年MM月dd日"));
            }

            int flag = contact.getRelationFlag();
            //relationFlag为5或6且查看自己的关注列表时，设置tv_fans_num为“悄悄关注”并显示，隐藏tv_attention
            if (flag == 5 || flag == 6) {
                if (targetAccountId == BaseApplication.getInstance().getUserId()) {
                    if (listType == 1) {
                        tv_fans_num.setVisibility(View.VISIBLE);
                        tv_attention.setVisibility(View.GONE);
                        tv_fans_num.setText("悄悄关注");
                    }
                }
            }

            iv_logo.setVisibility(View.VISIBLE);
            iv_logo.bindContact(contact);
            nameView.setText(contact.getName());
            View contentFrame = helper.getView(R.id.content_frame);
            contentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, contact.getAccountId());
                }
            });
            // Reset to white first because row views are reused. Then the row turns yellow if its
            // account is in newItemAccountIds, stopping at the first match.
            contentFrame.setBackgroundResource(R.color.white);
            for (int i = 0; i < newItemAccountIds.size(); i++) {
                if (contact.getAccountId() == newItemAccountIds.get(i)) {
                    contentFrame.setBackgroundResource(R.color.public_yellow_40f2bc5c);
                    break;
                }
            }

        }
    }
}
