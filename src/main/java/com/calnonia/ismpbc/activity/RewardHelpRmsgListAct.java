/*
 * Lists the messages (Rmsg) of one channel or tag, in one of two modes. readIntentArgs sets
 * personAid, channelId and tag, and bindViews builds the top bar, the refresh layout and the
 * adapter from those values. bindViews then calls loadChannel, which fetches the Channel model
 * when there is a channel id. After that, refreshHeader and loadRmsgList run. When personAid > 0
 * and there is a channel id, the header shows that person's statistics for the channel, and the
 * list comes from fetchPersonRmsgList. Otherwise the header describes the channel, and the list
 * comes from fetchChannelRmsgList. Pages are merged into rmsgList, which the adapter shares, and
 * the next page's cursor is built from the ids already in that list.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.ismpbc.application.GroupApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.OfficialChannelNode;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.WidgetUtil;
import com.calnonia.ismpbc.view.CusFollowStateButton;
import com.calnonia.ismpbc.view.CusFollowStateButtonForChannelJoinIn;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.StringUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnonia.util.ToastUtil;

public class RewardHelpRmsgListAct extends BaseActivity {

    private TopBarForMultiFunc topBar;
    /**
     * Stored as a String, with "" when it is absent; the code converts it with Long.parseLong
     * where the API or navigation needs a number.
     */
    private String channelId;
    /**
     * Stays null until loadChannel succeeds, and for tag-only pages it stays null; refreshHeader
     * skips every channel field while it is null.
     */
    private Channel channel;
    private CusCanRefreshLayout refreshLayout;
    private CommonRmsgAdapter adapter;
    private ArrayList<Rmsg> rmsgList = new ArrayList<Rmsg>();
    private String tag;

    /**
     * A value > 0 selects the personal mode, which changes the header layout, the statistics call
     * and the list endpoint.
     */
    private long personAid;

    private TextView statisticView;
    /**
     * Inflated once and then reused. Because personAid does not change after readIntentArgs, only
     * one of the two header layouts is ever attached.
     */
    private View headerView;

    private void loadChannel() {
        // A tag-only page has no channel to fetch, so it goes straight to the header and the first
        // page with channel still null.
        if (TextUtils.isEmpty(channelId)) {
            refreshHeader();
            loadRmsgList(null);
            return;
        }
        EntityCacheController.switchAccountCache().fetchModelFromServer(Channel.class, Long.parseLong(channelId), true, new EntityCacheController.AbsCacheCallback<Channel>() {
            @Override
            public void onLoaded(Channel resp, boolean fromRemote, JSONObject originJson) {
                channel = resp;
                // Any non-zero status counts as deleted: a toast names the item and the page
                // closes without loading the list.
                if (channel.getStatus() != 0) {// 已删除
                    ToastUtil.show("该" + getTitleName() + "已删除");
                    finish();
                } else {
                    refreshHeader();
                    loadRmsgList(null);
                }
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(getTitleName() + "加载失败");
                finish();
            }

            @Override
            public void onNotCached() {

            }
        });
    }


    /**
     * Builds one summary line from the counts, choosing the wording by channel id: 2, 3 and 9998
     * show likes and reviewers, 9999 shows likes and answers, and 20 shows votes. Any other id
     * leaves the text empty, and the view is hidden.
     */
    private void updateStatistic(long channelId, int beCommentCount, int beVoteCount, int sendCount, int beLikeCount) {
        // 更新单个频道的数据
        statisticView.setVisibility(View.VISIBLE);
        String text = "";

        if (channelId == 2 || channelId == 3 || channelId == 9998) {
            text = "共获赞" + StringUtil.formatCount(beLikeCount) + "个，有" + StringUtil.formatCount(beCommentCount) + "人发表了评价";
        } else if (channelId == 9999) {
            text = "共获赞" + StringUtil.formatCount(beLikeCount) + "个，获得" + StringUtil.formatCount(beCommentCount) + "次解答";
        } else if (channelId == 20) {
            text = "共收到" + StringUtil.formatCount(beVoteCount) + "人次投票";
        }

        if (text.isEmpty()) {
            statisticView.setVisibility(View.GONE);
        } else {
            statisticView.setText(text);
        }
    }

    private void refreshHeader() {
        // Personal mode. If personAid > 0 but channelId is empty, neither branch runs and no
        // header is added.
        if (personAid > 0 && !TextUtils.isEmpty(channelId)) {//个人的消息详情
            if (headerView == null) {
                headerView = LayoutInflater.from(self).inflate(R.layout.header_personal_rmsg_list_statistic, null);
                adapter.setHeaderView(headerView);
            }

            // The view is looked up again on each call and hidden until the statistics request
            // answers with a matching entry.
            statisticView = (TextView) headerView.findViewById(R.id.channel_statistic);
            statisticView.setVisibility(View.GONE);

            // loadRmsgList also calls loadStatistics, so every list load, including
            // pull-to-refresh, requests the numbers again.
            loadStatistics();

        } else if (personAid <= 0) {//普通的消息详情
            if (headerView == null) {
                headerView = LayoutInflater.from(self).inflate(R.layout.header_reward_help_rmsg_list, null);
                adapter.setHeaderView(headerView);
            }
            // The channel fields are filled only after loadChannel has stored a Channel; a
            // tag-only page keeps the bare inflated layout.
            if (channel != null) {
                ImageView channelLogo = (ImageView) headerView.findViewById(R.id.channel_logo);
                ImageLoader2.getInstance().loadImage(self, channelLogo, ImageUrlUtil.toFullUrl(channel.getLogo()));

                TextView channelName = (TextView) headerView.findViewById(R.id.channel_name);
                channelName.setText(channel.getName());

                TextView channelDesc = (TextView) headerView.findViewById(R.id.channel_desc);
                String desc = channel.getDes();
                if (TextUtils.isEmpty(desc)) {
                    channelDesc.setVisibility(View.GONE);
                } else {
                    channelDesc.setVisibility(View.VISIBLE);
                    channelDesc.setText(desc);
                }
                //设置频道的分类
                TextView channelType = (TextView) headerView.findViewById(R.id.channel_type);
                // Scans the application's channel type list for the first entry whose type equals
                // the channel's type. An entry that fails to parse is skipped, and when nothing
                // matches, "其他" is shown.
                JSONArray channelTypeList = GroupApplication.getInstance2().getChannelTypeList();
                String chanelType = "";
                for (int i = 0; i < channelTypeList.length(); i++) {
                    JSONObject channelTypeObject = null;
                    try {
                        channelTypeObject = channelTypeList.getJSONObject(i);
                        OfficialChannelNode officialChannelNode = new OfficialChannelNode(channelTypeObject);
                        if (officialChannelNode.getType() == channel.getType()) {
                            chanelType = officialChannelNode.getName();
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (TextUtils.isEmpty(chanelType)) {
                    channelType.setText("分类：" + "其他");
                } else {
                    channelType.setText("分类：" + chanelType);
                }

                final CusFollowStateButtonForChannelJoinIn joinButton = (CusFollowStateButtonForChannelJoinIn) headerView.findViewById(R.id.join_button);
                int defaultFlag = channel.getDefaultFlag();
                // A channel with defaultFlag 1 shows no join button, and its creator frame is also
                // hidden below.
                if (defaultFlag == 1) {
                    joinButton.setVisibility(View.GONE);
                } else {
                    // 根据是否关注频道 描绘关注按钮
                    joinButton.bindChannel(channel, new CusFollowStateButton.OnStateChangeListener() {

                        @Override
                        public void onStateChanged(Channel channel, int type) {
                            // After a follow change, the button is rebound with the updated
                            // channel and the same listener, and an Intent is posted so other
                            // message lists redraw.
                            joinButton.bindChannel(channel, this);
                            EventBus.getDefault().post(new Intent("RmsgListSingleFragment_INTENT_ADAPTER_NOTIFY_DATA_SET_CHANGE"));
                        }
                    });
                }

                //设置创建者
                final View channelCreatorFrame = headerView.findViewById(R.id.channel_creator_frame);
                CusPersonLogoView logoView = (CusPersonLogoView) headerView.findViewById(R.id.channel_creator_logo);
                TextView creatorName = (TextView) headerView.findViewById(R.id.channel_creator_name);
                // The creator row is hidden for default channels and for channels whose
                // platformFlag is 1, but the creator name text is set in every case.
                if (defaultFlag ==1 || channel.getPlatformFlag() == 1){
                    channelCreatorFrame.setVisibility(View.GONE);
                }else {
                    channelCreatorFrame.setVisibility(View.VISIBLE);
                    logoView.setDepth(channel.getSender(), 0);
                    logoView.bindContact(channel.getSender());
                }
                creatorName.setText(channel.getSender().getName());
            }
        }

    }

    /**
     * Returns tag when present; otherwise the name of the channel, or an empty string for a
     * channel without a fixed name.
     */
    private String getTitleName() {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        try {
            // When tag is empty, readIntentArgs has ensured a channel id exists; a parse or lookup
            // failure is caught and the method returns "".
            return WidgetUtil.getChannelName(Long.parseLong(channelId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void loadStatistics() {
        // Statistics exist only in personal mode; otherwise the method returns before any request
        // is made.
        if (personAid <=0 || TextUtils.isEmpty(channelId)){
            return;
        }
        StringBuffer channelIds = new StringBuffer();
        channelIds.append(channelId);
        // Every entry in the response "list" is passed to updateStatistic. With one channel id
        // requested, the last entry decides the text that is shown.
        AldeRioApi.fetchChannelStatistics(personAid, channelIds.toString(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object response, JSONObject json) {
                try {
                    // 处理统计信息
                    JSONArray list = json.optJSONArray("list");

                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject statistic = list.getJSONObject(i);
                            long channelId = statistic.optLong("channelId");
                            int beCommentCount = statistic.optInt("beCommentCount");
                            int beVoteCount = statistic.optInt("beVoteCount");
                            int sendCount = statistic.optInt("sendCount");
                            int beLikeCount = statistic.optInt("beLikeCount");
                            updateStatistic(channelId, beCommentCount, beVoteCount, sendCount, beLikeCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object response, String message) {

            }
        });
    }

    /**
     * 拉取某个频道的动态列表
     *
     * @param lastId 分页游标，为空时加载第一页
     */
    private void loadRmsgList(String lastId) {
        // The first page asks for at least as many items as are already shown, so a refresh keeps
        // the list length. For example, with 45 items loaded, a refresh requests 45; with 0 items
        // it requests 20. A load-more page always requests 20.
        int pageSize = TextUtils.isEmpty(lastId) ? Math.max(20, adapter == null ? 0 : adapter.getData().size()) : 20;
        loadStatistics();

        RoomApi.MainThreadParsingCallback resp = new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object response, String message) {
                // A failed request still tells the refresh layout the load is over, passing no
                // item provider.
                refreshLayout.showFirstPageData(null);
            }

            @Override
            public Object onSuccess(Object response, JSONObject result) {
                // onSuccess only converts the response "list" into Rmsg objects; a missing or
                // empty array gives an empty list, which onResponse receives as modelList.
                JSONArray array = JsonUtil.optValue(result, "list", JSONArray.class);
                ArrayList<Rmsg> list = new ArrayList<Rmsg>();
                if (array == null || array.length() <= 0) {
                    return list;
                }
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Rmsg nodeTmp = new Rmsg(jsonObject);
                        list.add(nodeTmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }

            @Override
            public void onResponse(Object response, final Object modelList) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // 拉取数据结束回调
                        if (TextUtils.isEmpty(lastId)) {
                            // The clear happens inside the provider, when the layout asks for the
                            // count, so the old rows stay until the new page is ready. Only a
                            // first-page load (lastId empty) clears; a load-more appends.
                            rmsgList.clear();
                        }
                        ArrayList<Rmsg> list = (ArrayList<Rmsg>) modelList;
                        if (list == null) {
                            return 0;
                        }
                        rmsgList.addAll(list);
                        // Returns the size of this page, not the total, and returns 0 when no list
                        // was produced.
                        return list.size();
                    }
                });
            }
        };


        // The same callback serves both endpoints; only personal mode with a channel id uses the
        // per-person list.
        if (personAid > 0 && !TextUtils.isEmpty(channelId)) {
            AldeRioApi.fetchPersonRmsgList(personAid, null, null, channelId, null, 0l, 0l, 0l, 0l, lastId, pageSize, resp);
        } else {
            AldeRioApi.fetchChannelRmsgList(null, tag, 0, channelId, null, 0l, 0l, 0l, 0l, 0, 0, lastId, pageSize, 1, resp);
        }
    }


    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View view) {
        topBar = (TopBarForMultiFunc) view.findViewById(R.id.topbar);
        topBar.showArrowBack();
        topBar.setTitleList(getTitleName());
        topBar.layoutTitleWithRight();
        if (!TextUtils.isEmpty(channelId)) {
            // Buttons 0 (publish) and 14 (settings) appear only when there is a channel id, so a
            // tag-only page never reaches the channelId calls in onButtonClick.
            topBar.setRightButtons(new int[]{0, 14});
        }
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onMoodClick() {

            }

            @Override
            public void onLogoClick() {

            }

            @Override
            public void onTitleClick(int code) {

            }

            @Override
            public void onButtonClick(int code) {
                // Code 99 is the back arrow shown by showArrowBack.
                if (code == 99) {
                    finish();
                }
                if (code == 0){
                    // Picks a publish screen by channel id: 9998 opens help publishing, 2 and 9999
                    // open moments, 3 opens articles, and 20 opens votes. Any other id goes to the
                    // generic moment publisher with the parsed id.
                    if (channelId.equals("9998")){
                        WidgetUtil.openHelpPublish(self);
                    }else if (channelId.equals("2")){
                        Intent intent = new Intent(self, InterimPublishMomentAct.class);
                        intent.putExtra("channelId", 2l);
                        ActivityNavigator.startActivity(self, intent);
                    } else if (channelId.equals("9999")){
                        Intent intent = new Intent(self, InterimPublishMomentAct.class);
                        intent.putExtra("channelId", 9999l);
                        ActivityNavigator.startActivity(self, intent);
                    } else if (channelId.equals("3")){
                        Intent articlePublishIntent = new Intent(self, InterimPublishArticleNoChoiceModuleAct.class);
                        articlePublishIntent.putExtra("channelId", 3l);
                        ActivityNavigator.startActivity(self, articlePublishIntent);
                    } else if (channelId.equals("20")){
                        Intent intent = new Intent(self, InterimPublishVoteAct.class);
                        intent.putExtra("channelId", 20l);
                        ActivityNavigator.startActivity(self, intent);
                    }else {
                        WidgetUtil.openPublishMoment(self, Long.parseLong(channelId));
                    }

                }
                if (code == 14) {
                    // Settings receive the channel id as a long under BUNDLE_KEY_CHANNEL_ID.
                    Intent intent = new Intent(self, RmsgChannelSettingDetailAct.class);
                    intent.putExtra("BUNDLE_KEY_CHANNEL_ID", Long.parseLong(channelId));
                    ActivityNavigator.startActivity(self, intent);
                }
            }
        });

        refreshLayout = (CusCanRefreshLayout) findViewById(R.id.recycler_view);
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadRmsgList(null);
            }

            @Override
            public void onLoadMore() {
                // The load-more cursor is a string joined from the ids of every message already in
                // rmsgList.
                String lastId = IdListJoiner.joinIds(rmsgList);
                loadRmsgList(lastId);
            }
        });

        // The adapter wraps rmsgList itself, so the provider's clear and addAll in loadRmsgList
        // change what it shows.
        adapter = new CommonRmsgAdapter(self, rmsgList);
        // The header stays visible even when the list is empty, so the channel or statistics
        // header shows above the empty view.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(R.layout.layout_public_empty_view, (ViewGroup) refreshLayout.getRecyclerView().getParent());
        // The channel name is hidden on each row because the whole list belongs to one channel or
        // tag.
        adapter.setHideChannelName(true);

        refreshLayout.setAdapter(adapter);
        // Called last, because refreshHeader needs the adapter in order to attach the header view.
        loadChannel();
    }


    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            String action = intent.getAction();
            if ("RmsgChannelListFragment_INTENT_UPDATE_FOLLOW_CHANNEL_LIST".equals(action)) {
                // A change to the followed channel list re-runs refreshHeader, which reuses the
                // existing header view and fills it again.
                refreshHeader();
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // Missing extras default to 0 and "", which selects the normal mode and, for a
            // tag-only page, the tag list.
            personAid = bundle.getLong("BUNDLE_KEY_PERSON_AID", 0);
            channelId = bundle.getString("BUNDLE_KEY_CHANNEL_ID", "");
            tag = bundle.getString("BUNDLE_KEY_TAG", "");
            // With neither a channel id nor a tag there is nothing to load, so the page shows
            // "加载失败" and closes at once.
            if (TextUtils.isEmpty(channelId) && TextUtils.isEmpty(tag)) {
                ToastUtil.show("加载失败");
                forceFinish();
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_reward_help_rmsg_list;
    }
}
