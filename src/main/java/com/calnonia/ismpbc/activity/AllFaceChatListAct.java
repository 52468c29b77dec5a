package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusRedPointView;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.ActiveAboutHomeController;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ScreenUtil;
import app.chat2.FaceChatHomeLauncher;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of face-chat homes in two sections: followed (follow flag 1) first, then not followed (flag
 * 0). An empty section still gets a header and an empty-state row.
 */
public class AllFaceChatListAct extends BaseActivity {

    private CusRedPointView topRedPoint;
    private CusRedPointView activeRedPoint;
    private View activeButton;
    private Topbar topbar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;

    private FaceChatListAdapter adapter;
    /**
     * The adapter is built on this same list instance, so it must be changed in place and never
     * reassigned. Call notifyDataSetChanged after each change.
     */
    private ArrayList<AldeRioInfo> homeList = new ArrayList<>();

    @Override
    protected int getLayoutId2() {
        return R.layout.act_all_face_chat_list;
    }

    @Override
    public void afterContentSet() {
        // Registered here and unregistered in onActivityDestroyed, so events stop when the screen
        // is gone.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    /**
     * 统计已关注/未关注数量，某一类为空时补一个占位项
     */
    private void addPlaceholderItems() {
        int hasFollow = 0;
        int hasUnfollow = 0;
        followCount = 0;
        unfollowCount = 0;
        for (int i = 0; i < homeList.size(); i++) {
            if (homeList.get(i).getFollowFlag() == 1) {
                hasFollow = 1;
                followCount++;
            }
            if (homeList.get(i).getFollowFlag() == 0) {
                hasUnfollow = 1;
                unfollowCount++;
            }
        }

        if (hasFollow == 0) {
            AldeRioInfo temp = new AldeRioInfo();
            // The id -1 is what convert checks (id > 0) to hide the content row and show the
            // empty-state view instead.
            temp.setId(-1L);
            temp.setFollowFlag(1);
            homeList.add(temp);
        }
        if (hasUnfollow == 0) {
            AldeRioInfo temp = new AldeRioInfo();
            temp.setId(-1L);
            temp.setFollowFlag(0);
            homeList.add(temp);
        }
    }

    private void loadHomeList() {
        AldeRioApi.getFaceChatHomeList(new RoomApi.JsonCallback() {

            @Override
            public void onFailure(Object tag, String errorMsg) {
                ToastUtil.showToast(errorMsg);
                stopLoading();
                refreshLayout.onFinishFreshAndLoad();
            }

            @Override
            public void onSuccess(Object tag, JSONObject responseObj) {
                try {
                    // Each load replaces the whole list; there is no paging, so the list is
                    // cleared before the new items are parsed.
                    homeList.clear();
                    JSONArray array = responseObj.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AldeRioInfo question = new AldeRioInfo(jsonObject);
                            homeList.add(question);
                        }
                    }

                    // Placeholders must be added before sorting, so that the sort moves each one
                    // into its own section.
                    addPlaceholderItems();

                    sortHomeList();

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading and refresh indicators are stopped whether or not parsing threw.
                stopLoading();
                refreshLayout.onFinishFreshAndLoad();
            }
        });
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setButtonsVisible(true, true, true);
        topbar.setButtonImageResource(R.drawable.topbar_icon_add, Topbar.POSITION_RIGHT);
        topbar.setButtonImageResource(R.drawable.chat_not_mute_in_im_list, Topbar.POSITION_MIDDLE);
        topbar.setTitle("拍聊群");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightButtonClick(View v) {
                Intent intent = new Intent(self, SearchVideoHomeAct.class);
                startActivity(intent);
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onSecondRightButtonClick(View v) {
                Intent intent = new Intent(self, OtherFollowMeMessageListAct.class);
                startActivity(intent);
            }
        });

    }

    private View messageView;

    @Override
    protected void bindViews(View view) {
        initTopbar();

        activeButton = findViewById(R.id.active_btn);
        activeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, ActiveAboutHomeMessageListAct.class);
                startActivity(intent);
            }
        });

        activeRedPoint = findViewById(R.id.active_red_point);

        messageView = findViewById(R.id.view_message);
        ImageView logo = findViewById(R.id.iv_new_message_logo);
        TextView logoTv = findViewById(R.id.tv_message_num);
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(self, VideoChatMessageListAct.class);
                startActivity(intent);
            }
        });
        refreshMessageTip();

        refreshTopbarBadge();
        refreshActiveRedPoint();

        refreshLayout = (SpringView) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setHeader(new SpringHeaderView(self));
        refreshLayout.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadHomeList();
            }

            @Override
            public void onLoadMore() {
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FaceChatListAdapter(homeList);
        recyclerView.setAdapter(adapter);

        loadHomeList();
        hideLoading();
    }

    private void sortHomeList() {
        // The comparator is built once and reused on every reload.
        if (followComparator == null) {
            followComparator = new Comparator<AldeRioInfo>() {
                @Override
                public int compare(AldeRioInfo t1, AldeRioInfo t2) {
                    if (t1.getFollowFlag() == 1 && t2.getFollowFlag() == 0) {
                        return -1;
                    } else if (t1.getFollowFlag() == 0 && t2.getFollowFlag() == 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
        }
        // Collections.sort is stable, so items keep their server order within each section. Only
        // the flag pair (1, 0) reorders; every other pair compares equal.
        Collections.sort(homeList, followComparator);
    }

    private Comparator<AldeRioInfo> followComparator;


    /**
     * Section header counts are written by addPlaceholderItems and read by the adapter when it
     * binds rows.
     */
    private int followCount;
    private int unfollowCount;
    private boolean labelAdd = false;

    private ImageView labelIcon;

    private void refreshMessageTip() {

    }

    private void refreshActiveRedPoint() {
        int num = ActiveAboutHomeController.getInstance().getUnreadCount();
        activeRedPoint.showCount(num, CusRedPointView.MODE_POINT);
    }

    private void refreshTopbarBadge() {
        int unReaderNum = QuanAssistantController.getInstance().getUnreadCount(210001);
        // The custom icon and red point are built only once, on the first call. Later calls only
        // update the count.
        if (!labelAdd) {
            RelativeLayout left = topbar.getButtonLayout(Topbar.POSITION_MIDDLE);
            // This replaces whatever the topbar put in button slot 3 with the custom icon.
            left.removeAllViews();
            labelIcon = new ImageView(self);
            RelativeLayout.LayoutParams icon_left = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(self, 25.0F), ScreenUtil.dip2px(self, 30.0F));
            icon_left.addRule(RelativeLayout.CENTER_IN_PARENT);
            labelIcon.setLayoutParams(icon_left);
            labelIcon.setPadding(0, ScreenUtil.dip2px(self, 5.0F), ScreenUtil.dip2px(self, 5.0F), ScreenUtil.dip2px(self, 5.0F));
            labelIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            labelIcon.setImageResource(R.drawable.chat_not_mute_in_im_list);
            // The id must be set before the red point's rules use it. RelativeLayout aligns the
            // red point to the icon's top-right corner through this id.
            labelIcon.setId(R.id.label);
            left.addView(labelIcon);

            topRedPoint = new CusRedPointView(self);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rp.addRule(RelativeLayout.ALIGN_TOP, R.id.label);
            rp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.label);
            topRedPoint.setLayoutParams(rp);
            left.addView(topRedPoint);

            labelAdd = true;
        }
        topRedPoint.showCount(unReaderNum, CusRedPointView.MODE_POINT);
    }

    private class FaceChatListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {

        public FaceChatListAdapter(List<AldeRioInfo> dataList) {
            super(R.layout.item_all_face_chat_list, dataList);
        }

        /**
         * Builds the count part, then a space, then the names. For example, friends [A, B] and
         * follows [C] give "2位朋友、1个关注 A、B、C". If one JSON string fails to parse, both its count
         * and its names are left out. If neither string yields a count, the result is "" and the
         * description is hidden. An empty array "[]" still gives a count of "0位朋友", with no names.
         */
        private String buildMemberSummary(String friendListStr, String followListStr) {
            String summary = "";
            String nameStr = "";
            if (!TextUtils.isEmpty(friendListStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(friendListStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("name");
                        // The separator is added after every name except the last.
                        nameStr += name + (i == jsonArray.length() - 1 ? "" : "、");
                    }
                    summary = jsonArray.length() + "位朋友";
                } catch (Exception e) {
                    nameStr = "";
                    e.printStackTrace();
                }
            }
            String followSummary = "";
            String followNamesStr = "";
            if (!TextUtils.isEmpty(followListStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(followListStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String name = obj.optString("name");
                        followNamesStr += name + (i == jsonArray.length() - 1 ? "" : "、");
                    }
                    followSummary = jsonArray.length() + "个关注";
                } catch (Exception e) {
                    followNamesStr = "";
                    e.printStackTrace();
                }
            }

            if (TextUtils.isEmpty(summary)) {
                summary = followSummary;
            } else {
                if (!TextUtils.isEmpty(followSummary)) {
                    summary = summary + "、" + followSummary;
                }
            }
            if (TextUtils.isEmpty(summary)) {
                return "";
            } else {
                String finalNameStr = summary + " ";
                if (TextUtils.isEmpty(nameStr)) {
                    finalNameStr += followNamesStr;
                } else {
                    if (TextUtils.isEmpty(followNamesStr)) {
                        finalNameStr += nameStr;
                    } else {
                        finalNameStr += nameStr + "、" + followNamesStr;
                    }
                }
                return finalNameStr;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            View sectionView = helper.getView(R.id.section);
            TextView sectionText = helper.getView(R.id.section_text);

            View contentFrame = helper.getView(R.id.content_frame);
            MultiLogoLikeWechat logo = (MultiLogoView) helper.getView(R.id.groupLogo);
            TextView timeTv = helper.getView(R.id.time);
            TextView homeName = helper.getView(R.id.home_name);
            TextView tvNewMsgCount = helper.getView(R.id.new_msg_count);
            TextView des = helper.getView(R.id.des);
            View emptyView = helper.getView(R.id.empty_data_frame);

            // The adapter position is offset by header rows so it indexes homeList. A header is
            // shown on the first row and wherever the flag differs from the previous row. This
            // relies on the list already being sorted by flag.
            int position = helper.getAdapterPosition() - getHeaderLayoutCount();
            if (position != 0 && homeList.get(position - 1).getFollowFlag() == homeList.get(position).getFollowFlag()) {
                sectionView.setVisibility(View.GONE);
            } else {
                sectionView.setVisibility(View.VISIBLE);
                if (item.getFollowFlag() == 0) {
                    sectionText.setText("未关注(" + unfollowCount + ")");
                } else {
                    sectionText.setText("已关注(" + followCount + ")");
                }
            }

            // Only real homes (id > 0) show the content row; placeholders show the empty-state
            // view instead.
            contentFrame.setVisibility(item.getId() > 0 ? View.VISIBLE : View.GONE);
            // The pressed background marks pinned homes, but only in the followed section.
            if (item.getVideoFeedTopFlag() == 1 && item.getFollowFlag() == 1) {
                contentFrame.setBackgroundResource(R.drawable.public_full_divider_blank_press);
            } else {
                contentFrame.setBackgroundResource(R.drawable.public_full_divider_blank_selector);
            }
            emptyView.setVisibility(item.getId() > 0 ? View.GONE : View.VISIBLE);

            String[] logoInfos = item.getChatGroupLogosArr();
            logo.setImage(logoInfos);
            timeTv.setText(DateUtil.formatSmartDate(item.getUpdateTime()));
            homeName.setText(item.getName());

            String summary = buildMemberSummary(item.getFriendListJsonStr(), item.getFollowListJsonStr());
            if (TextUtils.isEmpty(summary)) {
                des.setVisibility(View.GONE);
            } else {
                des.setVisibility(View.VISIBLE);
                des.setText(summary);
            }

            CusRedPointView unReadRp = helper.getView(R.id.itemNewNotiCount);

            // A check-feed-title value of 0 shows the private marker and clears the red point,
            // whatever the unread count is.
            if ("0".equals(item.getCheckFeedTitle())) {
                tvNewMsgCount.setText("【私密】");
                unReadRp.setCurrentCount(0);
            } else {
                if (item.getUnreadFeedCount() > 0) {
                    unReadRp.showCount(item.getUnreadFeedCount(), CusRedPointView.MODE_POINT);
                    tvNewMsgCount.setText(String.format("【%d条新视频】", item.getUnreadFeedCount()));
                } else {
                    unReadRp.setCurrentCount(0);
                    tvNewMsgCount.setText("");
                }
            }
            contentFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaceChatHomeLauncher.launch(self, item.getId(), item.getName(), item.getNewFollowerNum(), item.getFollowFlag(), item.getVideoFeedTopFlag());
                }
            });
        }
    }

    /**
     * Only these three event types trigger a refresh; all others are ignored.
     */
    @Override
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        if (event.getEventType() == 128) {
            refreshMessageTip();
        }
        if (event.getEventType() == 101) {
            refreshTopbarBadge();
        }
        if (event.getEventType() == 139) {
            refreshActiveRedPoint();
        }
    }

    @Override
    public void onEventMainThread(Intent e) {
        if (e == null) {
            return;
        }
        // An intent with this action forces a full reload of the list.
        if ("AllFaceChatListAct_INTENT_UPDATE_LIST".equals(e.getAction())) {
            loadHomeList();
        }
    }

}
