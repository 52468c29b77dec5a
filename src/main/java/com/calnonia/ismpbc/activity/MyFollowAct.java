/*
 * Shows either the people a user follows (type 1) or the user's fans (any other type) in a
 * CusCanRefreshLayout backed by contacts. The follow list loads in one request with refresh and
 * auto load-more turned off. The fans list pages 20 at a time through getFansList, and
 * FollowListCallback and FollowListParser fill contacts. For fans, the senders in assistant node
 * list 210001 go into followedIds, and rows for those accounts get a marked background. A result
 * returned from a person page can remove the clicked row and count it. finish reports that count
 * to the caller.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ProfileUpdateEvent;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.DateUtil;
import com.calnonia.util.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;

public class MyFollowAct extends BaseActivity {
    private Topbar topbar;
    private MyAdapter adapter;
    /**
     * Read from the "id" extra, with -1 when absent, and passed to both list requests.
     */
    private long userId;
    private int type;//1 关注 2 粉丝
    /**
     * Package-private so FollowListCallback can hand it page results.
     */
    CusCanRefreshLayout refreshLayout;

    /**
     * Package-private so FollowListParser can fill it. The adapter holds this same list.
     */
    List<CloudContact> contacts = new ArrayList<>();
    /**
     * Filled only for type 2 and compared against each contact's account id.
     */
    private ArrayList<Long> followedIds = new ArrayList<Long>();//群助手消息中的发送者，用于标记

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_follow_list;
    }

    @Override
    protected void bindViews(View view) {
        bindViews();
        initData();


    }

    private int unFollowNum = 0;//取消关注的人数

    @Override
    public void finish() {
        // Only the fans list marks node 210001 as read and posts the two update events when
        // leaving.
        if (type == 2) {
            QuanAssistantController.getInstance().markAsRead(210001);
            EventBus.getDefault().post(new Intent("GroupCloudContactsTabFragment_EVENT_UPDATE_FANS_NUM"));
            EventBus.getDefault().post(new ProfileUpdateEvent(105));
        }
        // The result is set on every exit, so callers always receive unFollowNum, which is 0 if
        // nothing was removed.
        Intent data = new Intent();
        data.putExtra("unFollowNum", unFollowNum);
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Set by an item click and used in onActivityResult to find which row to remove.
     */
    private int clickedPosition = -1;//记录当前点击的标记位置

    private void initData() {
        userId = getIntent().getLongExtra("id", -1);
        type = getIntent().getIntExtra("type", 1);
        topbar.setButtonsVisible(true, false, false);
        topbar.setVisibility(View.VISIBLE);
        if (type == 2) {
            // Collects the sender account id of each node; these drive the marked background and
            // the comparator ordering.
            ArrayList<QuanAssistantController.QuanAssistantNode> nodeList = QuanAssistantController.getInstance().getNodeList(210001);
            for (int i = 0; i < nodeList.size(); i++) {
                followedIds.add(nodeList.get(i).getSender().getAccountId());
            }
        }
        // Matches the page size that loadContacts uses for load-more.
        refreshLayout.setCurPageSize(20);
        adapter = new MyAdapter(self, contacts);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) refreshLayout.getRecyclerView().getParent());

        refreshLayout.setAdapter(adapter);

        new LinearLayoutManager(self);
        hideLoading();
        if (type == 1) {
            topbar.setTitle("关注");
            refreshLayout.setRefreshEnable(false);
            refreshLayout.setAutoLoadMoreEnable(false);
            // No listener is set on this path, so the follow list is only ever requested once.
            loadFollowList();
        } else {
            topbar.setTitle("粉丝");
            loadContacts(0);
            refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
                @Override
                public void onRefresh() {
                    loadContacts(0);
                }

                @Override
                public void onLoadMore() {
                    loadContacts(1);
                }
            });
        }
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false); // 禁用条目变化动画

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position < 0 || position > contacts.size()) {
                    return;
                }
                // Stores the row so a result coming back from the person page can remove it.
                clickedPosition = position;
                ActivityNavigator.openPersonPage(self, contacts.get(position).getId());
            }
        });
    }

    /**
     * On refresh, it asks from start 0 for max(20, shown) items, so 45 shown contacts reload 45.
     * On load-more, it keeps 20 and starts at the id of the last contact, or at 0 when the list is
     * empty.
     */
    private void loadContacts(final int loadMode) {
        long start = 0;
        int pageSize = 20;
        if (loadMode == 0) {// 刷新
            start = 0;
            pageSize = Math.max(20, contacts.size());
        } else {// 加载更多
            start = contacts.isEmpty() ? 0 : contacts.get(contacts.size() - 1).getId();
        }
        AldeRioApi.getFansList(userId, start, pageSize, new FollowListCallback(this, loadMode));
        // Each load also fetches the current user's profile and stores its fans count in shared
        // preferences. A failure is ignored.
        AldeRioApi.getProfile(BaseApplication.getInstance().getUserId(), new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object msgTag, String msg) {

            }

            @Override
            public void onSuccess(Object msgTag, JSONObject result) {
                CloudContact contact = CloudContact.toCloudContact(result, "profile");
                int fansNum = contact.getFansCount();
                SharedPrefUtils.putIntPref(BaseApplication.getInstance(), "GroupCloudContactsTabFragment_SP_MY_FOLLOW_NUM", "KEY_MY_FANS_NUM", fansNum);
            }
        });
    }

    private void loadFollowList() {
        AldeRioApi.getFollowList(userId, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object msgTag, String msg) {
                refreshLayout.showFirstPageData(null);
                showToast(msg);
            }

            @Override
            public void onSuccess(Object msgTag, final JSONObject object) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // Appends without clearing, which works because this reply arrives only
                        // once, after the single request from initData.
                        int fetchSize = 0;
                        JSONArray array = object.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            int size = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                CloudContact contact = CloudContact.toCloudContact(array.optJSONObject(i));
                                contacts.add(contact);
                            }
                            fetchSize = size;
                        }
                        return fetchSize;
                    }
                });
            }
        });
    }


    private void bindViews() {
        topbar = (Topbar) findView(R.id.topbar);
        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.cus_can_refresh_layout);

    }


    /**
     * Binds one contact per row: avatar, name, a day label, the follow button and the marked
     * background.
     */
    public class MyAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {
        public MyAdapter(android.content.Context context, List<CloudContact> datas) {
            super(R.layout.item_my_follow, datas);
        }

        @Override
        protected void convert(BaseViewHolder holder, final CloudContact contact) {
            CusAutoSizeNameAndRelationDegreeView nameView = (CusAutoSizeNameAndRelationDegreeView) holder.getView(R.id.tv_name);
            CusPersonLogoView iv_img = (CusPersonLogoView) holder.getView(R.id.iv_img);
            //设置用户头像
            iv_img.bindPerson(contact);
            nameView.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
            TextView time = (TextView) holder.getView(R.id.time);
            // When both times are non-zero, the be-followed time is set second, so it is the one
            // displayed.
            if (!(contact.getFollowTime() == 0)) {
                time.setText(DateUtil.formatDayLabel(contact.getFollowTime()));
            }
            if (!(contact.getBeFollowTime() == 0)) {
                time.setText(DateUtil.formatDayLabel(contact.getBeFollowTime()));
            }
            CusFollowStateButton followBtn = (CusFollowStateButton) holder.getView(R.id.follow_btn);
            followBtn.bindContact(contact, null);
            final View root = holder.getView(R.id.root);
            // Reset on each bind because holders are recycled; without it, a marked background
            // would carry over to another contact.
            root.setBackgroundResource(R.drawable.default_ripple);
            // Stops at the first matching account id and applies the marked background.
            for (int i = 0; i < followedIds.size(); i++) {
                if (contact.getAccountId() == followedIds.get(i)) {
                    root.setBackgroundResource(R.drawable.default_ripple_mark_as_new_bg);
                    break;
                }
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openPersonPage(self, contact.getAccountId());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only follow values 2 and 4 remove the clicked row and count it. The default of 1 applies
        // when the extra is absent.
        if (data != null) {
            int followType = data.getIntExtra("follow", 1);
            if (followType == 2) {
                contacts.remove(clickedPosition);
                unFollowNum++;
                adapter.notifyItemRemoved(clickedPosition);
            }
            if (followType == 4) {
                contacts.remove(clickedPosition);
                unFollowNum++;
                adapter.notifyItemRemoved(clickedPosition);
            }
        }
    }

    /**
     * Builds the comparator once. It ranks contacts whose account id is in followedIds before all
     * others and treats the rest as equal.
     */
    final void initComparator() {
        if (contactComparator == null) {
            contactComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact o1, CloudContact o2) {
                    if (followedIds.contains(o1.getAccountId()) && !followedIds.contains(o2.getAccountId())) {
                        return -1;
                    }
                    if (!followedIds.contains(o1.getAccountId()) && followedIds.contains(o2.getAccountId())) {
                        return 1;
                    }
                    return 0;
                }
            };
        }
    }

    private Comparator<CloudContact> contactComparator;
}
