/*
 * Lists the messages of one channel. readIntentArgs settles the channel id, bindViews sets up the
 * refreshable list, and the channel is then loaded through the entity cache. A loaded channel with
 * a non-zero status closes the screen; otherwise the top bar gets the channel name and the first
 * page is requested. Pages come from AldeRioApi.getRmsgList and are parsed into Rmsg objects in
 * onSuccess. They are merged into rmsgList inside the item-count callback of the refresh layout.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.canyinghao.canrefresh.CusCanRefreshLayout;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.adapter.CommonRmsgAdapter;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.view.TopBarForMultiFunc;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.IdListJoiner;
import com.calnonia.util.IntentUtil;
import com.calnonia.util.JsonUtil;
import com.calnonia.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendQuestionAndAnswerRmsgListAct extends BaseActivity{
    private TopBarForMultiFunc topBar;
    private CusCanRefreshLayout refreshLayout;
    private CommonRmsgAdapter rmsgAdapter;
    /**
     * Backing list shared with rmsgAdapter; a reload clears it and each page is appended to it,
     * both inside the count callback in loadRmsgs.
     */
    private ArrayList<Rmsg> rmsgList = new ArrayList<>();

    private Channel channel;
    /**
     * Kept as text and parsed to long when the channel is loaded and when the share-account page
     * opens; "9999" is used when none is given.
     */
    private String channelId;

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        if (bundle != null) {
            // 获取 channel id
            channelId = bundle.getString("BUNDLE_KEY_CHANNEL_ID","9999");
            if(TextUtils.isEmpty(channelId)){
                ToastUtil.show("朋友问答加载失败");
                forceFinish();
            }
        }
        // Also covers a null bundle, so channelId is never empty after this method, even on the
        // forceFinish path.
        if(TextUtils.isEmpty(channelId)){
            channelId = "9999";
        }

    }

    @Override
    public void afterContentSet() {
        eventBus.register(this);
    }

    @Override
    protected void bindViews(View root) {
        topBar = root.findViewById(R.id.topbar);
        topBar.showArrowBack();

        refreshLayout = findViewById(R.id.recycler_view);
        // onRefresh() reloads from the start, onLoadMore() loads the next page
        refreshLayout.setListener(new CusCanRefreshLayout.Listener() {
            @Override
            public void onRefresh() {
                loadRmsgs(null);
            }

            @Override
            public void onLoadMore() {
                // The ids of all loaded messages are joined into one string and sent as sinceId.
                String idListStr = IdListJoiner.joinIds(rmsgList);
                loadRmsgs(idListStr);
            }
        });
        rmsgAdapter = new CommonRmsgAdapter(self, rmsgList);
        rmsgAdapter.setHeaderAndEmpty(true);
        rmsgAdapter.setEmptyView(R.layout.layout_public_empty_view,(ViewGroup)refreshLayout.getRecyclerView().getParent());


        rmsgAdapter.setHideChannelName(true);
        refreshLayout.setAdapter(rmsgAdapter);

        // No list request is made here; loadChannel requests the first page only after the channel
        // status check passes.
        loadChannel();
    }

    private void initEmptyState(){
    }


    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
    }

    // 获取channel信息
    private void loadChannel(){
        EntityCacheController cacheController = EntityCacheController.switchAccountCache();
        // Long.parseLong throws NumberFormatException if channelId is not numeric.
        cacheController.fetchModelFromServer(Channel.class, Long.parseLong(channelId),true,new EntityCacheController.AbsCacheCallback<Channel>(){
            @Override
            public void onError(String err) {
                ToastUtil.show("朋友问答加载失败");
                FriendQuestionAndAnswerRmsgListAct.this.finish();
            }
            @Override
            public void onLoaded(Channel room, boolean rapid, JSONObject jsonObject) {
                channel = room;
                // Any status other than 0 is treated as deleted: a toast is shown and the screen
                // closes before the list loads.
                if(channel.getStatus() !=0){
                    ToastUtil.show("朋友问答已删除");
                    finish();
                    return;
                }
                // 初始化标题栏
                setupTopBar(topBar);
                initEmptyState();
                loadRmsgs(null);
            }
            @Override
            public void onNotCached(){
                //此处不需要处理~
            }
        });
    }

    private void setupTopBar(final TopBarForMultiFunc topBar) {
        topBar.setRightButtons(new int[]{1,0});
        topBar.setTitleList(channel.getName());
        topBar.layoutTitleWithRight();
        topBar.setListener(new TopBarForMultiFunc.TopBarListener() {
            @Override
            public void onLogoClick() {
            }
            @Override
            public void onButtonClick(int whichBtn) {
                // Button 1 opens search, 99 closes the screen and 14 opens the share-account page
                // for this channel id; other values do nothing.
                if(whichBtn == 1){
                    Intent intent = new Intent(self,SearchAllAct.class);
                    IntentUtil.startActivity(self, intent);
                }
                if (whichBtn == 99) {
                    finish();
                }
                if(whichBtn == 14){
                    Intent intent = new Intent(self,RmsgShareAccountDetailAct.class);
                    intent.putExtra("shareaccount_id",Long.parseLong(channelId));
                    IntentUtil.startActivity(self, intent);
                }
            }
            @Override
            public void onTitleClick(int whichTitle) {
            }

            @Override
            public void onMoodClick() {
            }
        });
    }


    private void loadRmsgs(final String sinceId){
        // A reload asks for at least 20 items, or as many as the adapter already holds, so the
        // list keeps its length; a load-more always asks for 20. For example, 45 loaded items
        // refreshed gives a count of 45.
        int count = TextUtils.isEmpty(sinceId) ? Math.max(20, rmsgAdapter == null ? 0 : rmsgAdapter.getData().size()) : 20;
        AldeRioApi.getRmsgList(null, null, 1, channelId, null, 0, 0, 0, 0, 0,0, sinceId, count,1, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object tag, String errMsg) {
                // Null is passed instead of a count provider, so rmsgList is left as it was.
                refreshLayout.showFirstPageData(null);
            }
            // Entries that fail to parse are skipped, and an absent or empty list yields an empty
            // result, so the returned list is never null.
            @Override
            public Object onSuccess(Object tag, JSONObject json) {
                JSONArray ja = JsonUtil.optValue(json, "list", JSONArray.class);
                ArrayList<Rmsg> myRmsga = new ArrayList<>();
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        try {
                            // The json parameter is reused to hold each array entry.
                            json = ja.getJSONObject(i);
                            Rmsg ch = new Rmsg(json);
                            myRmsga.add(ch);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return myRmsga;
            }
            @Override
            public void onResponse(Object tag, final Object result) {
                refreshLayout.showFirstPageData(new CusCanRefreshLayout.ItemCountProvider() {
                    @Override
                    public int getItemCount() {
                        // The clear happens in the same step as the append, so a reload replaces
                        // the list while a load-more keeps the earlier items.
                        if(TextUtils.isEmpty(sinceId)){
                            rmsgList.clear();
                        }
                        ArrayList<Rmsg> list = (ArrayList<Rmsg>) result;
                        if (list == null) {
                            return 0;
                        }
                        rmsgList.addAll(list);
                        // Returns only the size of this page, for example 20 after a load-more
                        // with 40 items already shown.
                        return list.size();
                    }
                });
            }
        });
    }


    @Override
    protected int getLayoutId2() {
        return R.layout.act_friend_question_and_answer_rmsg_list;
    }


}
