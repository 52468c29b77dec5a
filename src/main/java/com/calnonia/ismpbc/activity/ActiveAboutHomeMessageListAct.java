/*
 * Lists feed entries held by the ActiveAboutHomeController singleton, each showing a sender, an
 * action on a home, that home's group logos, a friend/follow subtitle and a time. Pull-to-refresh
 * asks the controller to refresh and load-more asks it to loadLocal. Each then rebuilds the list
 * from the controller's getList, as does an event-bus message of type 139. The event bus is
 * registered once content is set and unregistered when the activity is destroyed.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.MultiLogoLikeWechat;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.ActiveAboutHomeController;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.plugin.im.MultiLogoView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringFooterView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ActiveAboutHomeMessageListAct extends BaseActivity {
    private RecyclerView recyclerView;
    private SpringView springView;
    private Topbar topbar;
    /**
     * The one list handed to the adapter. refreshList changes it in place, so notifyDataSetChanged
     * is enough to show new data.
     */
    private ArrayList<ActiveAboutHome> homeList = new ArrayList<>();
    private ActiveAboutHomeAdapter adapter;

    @Override
    protected void readIntentArgs(Bundle bundle) {

    }

    @Override
    protected void bindViews(View view) {
        springView = findViewById(R.id.springView);
        springView.setHeader(new SpringHeaderView(self));
        springView.setFooter(new SpringFooterView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                ActiveAboutHomeController.getInstance().refresh(new ActiveAboutHomeController.LoadCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The refresh animation ends whether or not the reload succeeded, so a
                        // failed refresh leaves the old rows visible.
                        if (success) {
                            refreshList();
                        }
                        springView.onFinishFreshAndLoad();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                ActiveAboutHomeController.getInstance().loadLocal(new ActiveAboutHomeController.RefreshCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The loadLocal result is posted to the UI thread before views are
                        // touched. On success refreshList ends the animation itself; on failure it
                        // is ended here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (success)
                                    refreshList();
                                else
                                    springView.onFinishFreshAndLoad();
                            }
                        });
                    }
                });
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(manager);
        //toolbar
        initTopbar();
        // Fills the list from whatever the controller already holds, before any refresh has run.
        refreshList();
    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    /**
     * Replaces the whole contents with a copy of the controller's list. The adapter is created on
     * the first call and notified on later calls. The spring animation is ended every time,
     * including when the list is empty.
     */
    private void refreshList() {
        homeList.clear();
        homeList.addAll(ActiveAboutHomeController.getInstance().getList());
        if (adapter == null) {
            adapter = new ActiveAboutHomeAdapter(homeList);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        springView.onFinishFreshAndLoad();
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_video_chat_message_list;
    }

    private void initTopbar() {
        topbar = findViewById(R.id.topbar);
        topbar.setTitleAndButtons("好友、关注人的动态",true,false,false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onMiddleClick(View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        // Only event type 139 causes a rebuild; other event types are ignored.
        if(event.getType()==139){
            refreshList();
        }
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }



    /**
     * Binds one ActiveAboutHome per row. The whole row is drawn from the item's sender, its home
     * info and its creation time.
     */
    private class ActiveAboutHomeAdapter extends BaseQuickAdapter<ActiveAboutHome, BaseViewHolder> {
        public ActiveAboutHomeAdapter(List<ActiveAboutHome> data) {
            super(R.layout.item_active_about_home_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final ActiveAboutHome item) {
            ImageView logo = helper.getView(R.id.logo);
            TextView name = helper.getView(R.id.name);
            TextView content = helper.getView(R.id.content);
            MultiLogoLikeWechat groupLogo = (MultiLogoView) helper.getView(R.id.groupLogo);
            TextView homeName = helper.getView(R.id.home_name);
            TextView homeDes = helper.getView(R.id.home_des);
            TextView time = helper.getView(R.id.time);

            ImageLoader2.getInstance().loadImage(self, logo, ImageUrlUtil.getFullUrl(item.getSender().getLogo()));
            name.setText(item.getSender().getName());
            // feedType 1 selects the first verb and any other value selects the second. The home
            // name is quoted inside the sentence, so feedType 1 with home "A" gives 加入了"A"的脸聊.
            content.setText(String.format("%s了\"%s\"的脸聊", (item.getFeedType() == 1) ? "加入" : "关注", item.getHomeInfo().getName()));
            groupLogo.setImage(item.getHomeInfo().getChatGroupLogosArr());
            homeName.setText(item.getHomeInfo().getName());
            String descStr = buildSubtitle(item.getHomeInfo().getFriendListJsonStr(),item.getHomeInfo().getFollowListJsonStr());
            // The subtitle line is hidden when neither count could be built.
            if(TextUtils.isEmpty(descStr)){
                homeDes.setVisibility(View.GONE);
            }else{
                homeDes.setVisibility(View.VISIBLE);
                homeDes.setText(descStr);
            }
            time.setText(DateUtil.formatSmartDate(item.getCreateTime()));

            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the avatar opens the sender's person page by getSenderAid, not by
                    // the sender object.
                    ActivityNavigator.openPersonPage(self, item.getSenderAid());
                }
            });
        }

    }
    /**
     * Parses each non-empty string as a JSON array and turns its length into a counted phrase,
     * joining the two phrases with 、. A string that fails to parse is logged and contributes
     * nothing. For example, friends "[1,2]" and follows "[3]" give "2位朋友、1个关注", and follows alone
     * give "1个关注". An empty array "[]" still gives a zero count such as "0位朋友", so the subtitle
     * stays visible.
     */
    private String buildSubtitle(String friendListJsonStr, String followListJsonStr) {
        String friendCount = "";
        String followCount = "";
        if(!TextUtils.isEmpty(friendListJsonStr)){
            try {
                JSONArray friendArray = new JSONArray(friendListJsonStr);
                friendCount = friendArray.length() + "位朋友";
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!TextUtils.isEmpty(followListJsonStr)){
            try {
                JSONArray followArray = new JSONArray(followListJsonStr);
                followCount = followArray.length() + "个关注";
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String descStr = "";
        if(!TextUtils.isEmpty(friendCount)){
            descStr = friendCount;
        }
        if(!TextUtils.isEmpty(followCount)){
            if(!TextUtils.isEmpty(descStr)){
                descStr += "、" + followCount;
            }else{
                descStr = followCount;
            }
        }
        if(TextUtils.isEmpty(descStr)){
            descStr = "";
        }
        return descStr;
    }

}
