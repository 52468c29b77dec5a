/*
 * Loads the current account's new-fan requests and shows them under a header of shortcuts: account
 * search, QR scan, a hidden local-contact entry, a red-point counter and a sort switch. bindViews
 * wires the views and the adapter, then calls loadNewFans. That fetch runs again on
 * pull-to-refresh, on a sort change and when the update broadcast arrives through the event bus.
 * Each fetch clears and refills friends, the list the adapter reads, and sorts it only in
 * like-count mode. The event bus is registered in afterContentSet and unregistered in
 * onActivityDestroyed, and onDestroy marks new fans as read.
 */
package com.calnonia.ismpbc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.adapter.BaseQuickAdapterWithSwipeLayout;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.core.widget.view.ListMenuDialog;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.core.widget.view.CusAutoSizeNameAndRelationDegreeView;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.ContactSelectHelper;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.ScreenUtil;
import com.calnonia.util.ToastUtil;
import app.account.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows pending new-fan friend requests from AldeRioApi. It supports pull-to-refresh, sorting
 * by time or by like count, and per-row delete and accept actions.
 */
public class NewFansListAct extends BaseActivity {
    private Topbar topbar;
    private View headerView;
    private SpringView springView;
    private RecyclerView recyclerView;
    private NewFriendListAdapter friendAdapter;

    /**
     * The bottom title, divider and sort label each exist twice, once in the page layout and once
     * in the header. loadNewFans switches which divider shows, and showSortOptions updates both
     * labels.
     */
    private TextView bottomTitle;
    private TextView headerBottomTitle;

    private LinearLayout llBottomDivider;
    private LinearLayout llBottomDividerHeader;

    private TextView tvShowTimeOrBelike;
    private TextView tvTimeOrBelikeHeader;

    private CusRedPointView redPointView;
    private ArrayList<CloudContact> friends = new ArrayList<>();

    /**
     * Index 0 selects time order and index 1 selects like-count order; other indices are ignored.
     * Either choice refetches from the server rather than reordering the current list.
     */
    private void showSortOptions() {
        String[] sortOptions = new String[]{"时间", "点赞数"};
        ListMenuDialog lmd = new ListMenuDialog(self, sortOptions, false);
        lmd.setOnItemSelectListener(new ListMenuDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(BaseAdapter a, int index) {
                switch (index) {
                    case 0:
                        // 按时间
                        tvTimeOrBelikeHeader.setText("时间");
                        tvShowTimeOrBelike.setText("时间");
                        sortMode = 0;
                        loadNewFans();
                        break;
                    case 1:
                        // 按点赞数
                        tvTimeOrBelikeHeader.setText("点赞数");
                        tvShowTimeOrBelike.setText("点赞数");
                        sortMode = 1;
                        loadNewFans();
                        break;
                }
            }
        });
        lmd.showAtBottom();
    }

    /**
     * Mode 0 keeps the order the server returns; mode 1 applies sortByLikeCount after each fetch.
     */
    private int sortMode = 0; // 0，时间，1点赞数
    private Comparator<CloudContact> friendComparator;

    /**
     * Sorts friends by like count, highest first, and ties keep server order because
     * Collections.sort is stable. For example, likes 3, 7, 7, 1 become 7, 7, 3, 1.
     */
    private void sortByLikeCount() {
        if (friendComparator == null) {
            friendComparator = new Comparator<CloudContact>() {
                @Override
                public int compare(CloudContact c1, CloudContact c2) {
                    if(c1.getBeLikeNum()<c2.getBeLikeNum()){
                        return 1;
                    }else if(c1.getBeLikeNum()>c2.getBeLikeNum()){
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(friends, friendComparator);
    }

    /**
     * 获取用户的新粉丝好友请求
     */
    private void loadNewFans() {
        AldeRioApi.getNewFansList(new RoomApi.ToastFailureCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                // super shows the error toast; the spinner is then stopped so that a failed
                // refresh does not keep spinning.
                super.onFailure(tag, errMsg);
                springView.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, final JSONObject jResult) {
                JSONArray jFans = jResult.optJSONArray("list");
                // The list is cleared before refilling, so each refresh replaces it instead of
                // appending. An empty or missing list leaves friends empty, and the adapter shows
                // its empty view.
                friends.clear();
                if (jFans != null && jFans.length() > 0) {

                    // With results, the header's divider is shown and the page's divider is
                    // hidden. With none, only the page's divider is made visible and the header's
                    // is left as it was.
                    llBottomDividerHeader.setVisibility(View.VISIBLE);
                    llBottomDivider.setVisibility(View.GONE);

                    for (int i = 0; i < jFans.length(); i++) {
                        try {
                            CloudContact contact = CloudContact.toCloudContact(jFans.getJSONObject(i), "profileSimple");
                            // Entries whose fansSource starts with "2" are left out of the list.
                            if(!contact.getFansSource().startsWith("2")){
                                friends.add(contact);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    llBottomDivider.setVisibility(View.VISIBLE);
                }
                // Sorting runs after the whole list is filled and before notify, so the first draw
                // already shows the chosen order.
                if(sortMode==1){
                    sortByLikeCount();
                }

                friendAdapter.notifyDataSetChanged();
                springView.onFinishFreshAndLoad();
            }
        });

    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_new_fans;
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitleAndButtons("新的粉丝好友申请", true, false, false);
        // The right button opens GroupAddFansActivity.
        topbar.setRightButton(R.drawable.topbar_add_friend, Topbar.POSITION_RIGHT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent(self, GroupAddFansActivity.class);
                IntentUtil.startActivity(self, intent);
            }

            @Override
            public void onCenterClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });
    }

    private void initSearchEntry() {
        // The header's search box is a TextView used as a button: tapping it opens
        // SearchAccountFansActivity instead of taking input.
        TextView tv = headerView.findViewById(R.id.editText);
        tv.setText("社交ID");

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, SearchAccountFansActivity.class);
                IntentUtil.startActivity(self, intent);
            }
        });
    }

    @Override
    public void afterContentSet() {
        // Registration here pairs with the unregister in onActivityDestroyed, so both
        // onEventMainThread handlers stop receiving once the screen ends.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        springView = (SpringView) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        bottomTitle = (TextView) findViewById(R.id.bottom_title);
        llBottomDivider = (LinearLayout) findViewById(R.id.ll_bottom_divider);
        tvShowTimeOrBelike = (TextView) findViewById(R.id.tv_show_timeorbelike);

        bottomTitle.setText("新的粉丝好友请求");
        tvShowTimeOrBelike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortOptions();
            }
        });
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadNewFans();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Inflated without a parent and added through addHeaderView, so it scrolls as the first
        // row above the requests.
        headerView = LayoutInflater.from(self).inflate(R.layout.header_new_friend_list_act, null);
        headerBottomTitle = (TextView) headerView.findViewById(R.id.bottom_title);
        llBottomDividerHeader = (LinearLayout) headerView.findViewById(R.id.ll_bottom_divider);
        tvTimeOrBelikeHeader = (TextView) headerView.findViewById(R.id.tv_show_timeorbelike);
        headerBottomTitle.setText("新的粉丝好友请求");
        tvTimeOrBelikeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortOptions();
            }
        });
        redPointView = headerView.findViewById(R.id.red_point_new_friend);
        // The red point starts from the stored count; a type 101 message later replaces it with
        // getUpdatedRedPointCount.
        redPointView.setCurrentCount(QuanAssistantController.forAccount(BaseApplication.getInstance().getUserId()).getRedPointCount());
        initSearchEntry();

        View selectLocalView = headerView.findViewById(R.id.select_local_contact);
        selectLocalView.setVisibility(View.GONE);
        selectLocalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectHelper csh = new ContactSelectHelper(self);
                // Both permission outcomes open GroupLocalContactActivity, so the local contact
                // screen opens whether or not access is granted.
                csh.requestPermission(new ContactSelectHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(self, GroupLocalContactActivity.class);
                        IntentUtil.startActivity(self, intent);
                    }

                    @Override
                    public void onDenied() {
                        Intent intent = new Intent(self, GroupLocalContactActivity.class);
                        IntentUtil.startActivity(self, intent);
                    }
                });
            }
        });

        View qrcode = headerView.findViewById(R.id.my_qrcode_new_friend_frame);
        TextView tvText2 = (TextView) headerView.findViewById(R.id.tv_scan);
        ImageView icon = (ImageView) headerView.findViewById(R.id.icon_2);
        icon.setImageResource(R.drawable.qrcode_new_fans_icon);
        tvText2.setText("扫一扫新的粉丝好友");
        qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewFansListAct.this, GroupMyQRCodeAct.class);
                intent.putExtra("from", 2);
                startActivity(intent);
            }
        });


        // friends is passed by reference, so loadNewFans and the delete callback change what the
        // adapter shows.
        friendAdapter = new NewFriendListAdapter(friends, self);
        friendAdapter.addHeaderView(headerView);
        recyclerView.setHasFixedSize(true);
        View emptyView = LayoutInflater.from(self).inflate(R.layout.layout_public_empty_view, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.tv_tip);
        tv.setText("还没有新的粉丝好友申请");
        friendAdapter.setEmptyView(emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(self);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(friendAdapter);

        // Initial fetch; later fetches come from refresh, sorting and the update broadcast.
        loadNewFans();

    }

    @Override
    public void onEventMainThread(EventMessage message) {
        // Only type 101 is handled; other messages are ignored.
        if (message.getType() == 101) {
            // 更新红点
            redPointView.setCurrentCount(QuanAssistantController.forAccount(BaseApplication.getInstance().getUserId()).getUpdatedRedPointCount());
            return;
        }

    }

    @Override
    public void onEventMainThread(Intent it) {
        // Null intents, and any action other than the new-friend-list update, are ignored.
        if (it == null) return;
        String action = it.getAction();

        if ("com.calnonia.action.ACTION_NEW_FRIEND_LIST_NEED_UPDATE".equals(action)) {
            loadNewFans();
        }
    }

    @Override
    protected void onDestroy() {
        // New fans are marked read before the activity is torn down.
        QuanAssistantController.getCurrent().markNewFansRead();
        super.onDestroy();
    }

    /**
     * Binds one request row: avatar, name, like count, an optional chat duration, a status that
     * may act as an accept button, and a delete action.
     */
    public static class NewFriendListAdapter extends BaseQuickAdapterWithSwipeLayout<CloudContact, BaseViewHolder> {
        private Activity context;

        public NewFriendListAdapter(List<CloudContact> data, Activity context) {
            super(R.layout.item_new_friend_list, data);
            this.context = context;
        }

        @Override
        protected void convert(final BaseViewHolder holder, final CloudContact contact) {

            View deleteView = holder.getView(R.id.delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account id is sent as a string; on failure the server message is shown
                    // as a toast and the row stays.
                    AldeRioApi.deleteNewFans(contact.getAccountId() + "", new RoomApi.JsonCallback() {
                        @Override
                        public void onFailure(Object tag, String errMsg) {
                            ToastUtil.show(errMsg);
                        }

                        @Override
                        public void onSuccess(Object tag, JSONObject jResult) {
                            // remove returns false when the contact is already gone, and then
                            // nothing is notified. The position is read from the holder when the
                            // callback runs, so it reflects rows that moved in the meantime.
                            if (getData().remove(contact)) {
                                notifyItemRemoved(holder.getAdapterPosition());
                            }
                        }
                    });
                }
            });
            CircularImage logoImg = (CircularImage) holder.getView(R.id.logo);
            // The circular logo is hidden, and CusPersonLogoView shows the avatar instead.
            logoImg.setVisibility(View.GONE);
            CusPersonLogoView civHead = holder.getView(R.id.cus_person_logo);
            civHead.bindContact(contact);

            // the row layout is the new-friend list's, whose name is the name-and-degree widget
            CusAutoSizeNameAndRelationDegreeView nickName = holder.getView(R.id.name);
            nickName.bindContactInMode(contact, CusAutoSizeNameAndRelationDegreeView.Mode.LEFT);
            TextView desc = (TextView) holder.getView(R.id.desc);
            desc.setText("给你点赞:" + contact.getBeLikeNum());

            TextView tvTime = (TextView) holder.getView(R.id.tv_time);
            // The duration line shows only when getDay is non-empty; visibility is set in both
            // branches so a recycled row does not keep a stale state.
            if (TextUtils.isEmpty(contact.getDay())) {
                tvTime.setVisibility(View.GONE);
            } else {
                tvTime.setVisibility(View.VISIBLE);
                tvTime.setText("聊天时长" + contact.getDay());
            }

            TextView status = (TextView) holder.getView(R.id.status);
            status.setText(contact.getNewFansFlagStr());

            // Every style property is set in both branches because row views are recycled;
            // otherwise a plain status could keep the accept button's background and size.
            if (contact.getNewFansFlagStr().equals("同意")) {
                status.setBackgroundResource(R.drawable.cus_round_colorful_1000dp);
                status.getLayoutParams().width = ScreenUtil.dp2px(BaseApplication.getInstance(), 65f);
                status.getLayoutParams().height = ScreenUtil.dp2px(BaseApplication.getInstance(), 26f);
                status.requestLayout();
                status.setTextColor(Color.WHITE);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends reply 1 with the contact; both callbacks are empty, so the row is
                        // not redrawn after the reply.
                        AldeRioApi.replyFansRequest(contact.getAccountId() + "", 1, contact, new RoomApi.JsonCallback() {
                            @Override
                            public void onSuccess(Object tag, JSONObject jResult) {
                            }

                            @Override
                            public void onFailure(Object tag, String errMsg) {
                            }
                        });
                    }
                });
            } else {
                // setClickable(false) disables a recycled view that may still hold the accept
                // listener from an earlier row.
                status.setClickable(false);
                status.setBackgroundResource(R.color.transparent);
                status.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                status.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                status.requestLayout();
                status.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.public_bg_color_999999));
            }

            View contentParent = holder.getView(R.id.content_parent);
            contentParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose status is either of these two strings open PersonInfoActivity
                    // with the contact and add-fan extras; all other rows open the regular person
                    // page through ActivityNavigator.
                    if (contact.getNewFansFlagStr().equals("同意") || contact.getNewFansFlagStr().equals("等待验证")) {
                        Intent intent = new Intent(context, PersonInfoActivity.class);
                        intent.putExtra("accountId", contact.getAccountId());
                        intent.putExtra("source", "0");
                        intent.putExtra("cloudContact", contact);
                        intent.putExtra("fansAddFlag", 1);
                        context.startActivity(intent);
                    } else {
                        ActivityNavigator.openPersonPage(context, contact.getAccountId());
                    }
                }
            });
        }
    }
}
