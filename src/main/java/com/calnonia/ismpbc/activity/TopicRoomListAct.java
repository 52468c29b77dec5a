/*
 * Lists the topic rooms of one home, lets the user enter one, and returns that choice to the
 * caller. The home id comes from the launch bundle and the home's info from the home cache;
 * without that info the screen closes at once. bindViews builds the pull-to-refresh list and then
 * fills the shared topicRooms list, first from the controller's immediate return value and then
 * from its listener, and each pull refresh repeats the listener load. Tapping a row asks the
 * controller to enter the room; on success the screen finishes with homeId and topicId, plus the
 * unread count for new rooms, in the result.
 */
package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.CusPersonLogoView;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.imcache.helper.TopicRoomController;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.TopicRoom;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.ImThreadManager;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringHeaderView;
import com.calnonia.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.calnonia.util.DateUtil;

import com.calnonia.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicRoomListAct extends BaseActivity {

    private SpringView springView;
    private RecyclerView recyclerView;

    private AldeRioInfo homeInfo;
    private long homeId;
    /**
     * Backing list handed to the adapter; loads change it in place and then notify, so reassigning
     * it would leave the adapter showing the old list.
     */
    private ArrayList<TopicRoom> topicRooms = new ArrayList<>();

    private TopicRoomAdapter adapter;

    /**
     * Asks the controller for the home's room list with the second argument false; when the
     * listener fires, it replaces the whole list, redraws and ends the pull-refresh animation.
     */
    private void loadTopicRooms() {
        TopicRoomController.getInstance().loadRoomList(homeId, false,
                new TopicRoomController.RoomListListener() {
                    @Override
                    public void onLoaded(ArrayList<TopicRoom> result) {
                        // Clearing first makes the listener result replace, rather than append to,
                        // the rows already shown by loadInitialData or a previous refresh.
                        topicRooms.clear();
                        topicRooms.addAll(result);
                        adapter.notifyDataSetChanged();
                        springView.onFinishFreshAndLoad();
                    }
                });
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle("客厅话题");
        topbar.setItemText("取消", Topbar.POSITION_LEFT);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View rightView) {

            }

            @Override
            public void onLeftClick(View leftView) {
                finish();
            }

            @Override
            public void onCenterClick(View centerView) {

            }
        });
    }

    /**
     * Shows whatever the controller returns synchronously right away, then starts the listener
     * load, whose result replaces it; the adapter must already exist, which bindViews ensures by
     * calling this last.
     */
    private void loadInitialData() {
        topicRooms.addAll(TopicRoomController.getInstance().loadRoomList(homeId, false, null));
        adapter.notifyDataSetChanged();
        loadTopicRooms();
    }


    @Override
    protected void readIntentArgs(Bundle params) {
        if (params != null) {
            homeId = params.getLong("homeId");
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        }
        // This also runs when params is null, so a missing bundle and an uncached home both end
        // the screen; the row click handler later relies on homeInfo being set.
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_topic_room_list;
    }

    @Override
    protected void bindViews(View rootView) {
        initTopbar();
        springView = (SpringView) findViewById(R.id.springView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Only the top header is enabled, matching the empty onLoadMore.
        springView.setGive(SpringView.Give.TOP);
        springView.setHeader(new SpringHeaderView(self));
        springView.setListener(new SpringView.SpringListener() {
            @Override
            public void onRefresh() {
                loadTopicRooms();
            }

            @Override
            public void onLoadMore() {

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TopicRoomAdapter(topicRooms);
        recyclerView.setAdapter(adapter);
        loadInitialData();
    }

    /**
     * Applies the slide-out-to-bottom exit animation on every close, including the cancel button
     * and the close after a room is entered.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

    private class TopicRoomAdapter extends BaseQuickAdapter<TopicRoom, BaseViewHolder> {

        public TopicRoomAdapter(List<TopicRoom> data) {
            super(R.layout.item_topic_room_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final TopicRoom item) {
            // Hides the divider under the last row only; with four rooms, position 3 equals
            // getItemCount minus 1, so that row's line is gone.
            helper.getView(R.id.line).setVisibility(helper.getAdapterPosition() == getItemCount()-1 ? View.GONE : View.VISIBLE);
            TextView topicRoomName = (TextView) helper.getView(R.id.topic_room_name);
            topicRoomName.setText(item.getContent());
            CusPersonLogoView senderLogoView = (CusPersonLogoView) helper.getView(R.id.sender_logo);
            TextView lastImContentView = (TextView) helper.getView(R.id.last_im_content);
            // Time defaults to the room's creation time and is replaced by the last message's date
            // when one exists, so an empty room shows the day it was created.
            long time = item.getCreateTime();
            IM lastChatRecord = item.getLastChatRecord();
            if (lastChatRecord == null) {
                senderLogoView.setVisibility(View.GONE);
                lastImContentView.setVisibility(View.GONE);
            } else {
                time = lastChatRecord.getDate();
                senderLogoView.setVisibility(View.VISIBLE);
                lastImContentView.setVisibility(View.VISIBLE);
                senderLogoView.bindContact(lastChatRecord.getSender());
                lastImContentView.setText(ImThreadManager.getMessageSummary(lastChatRecord, true));
            }
            TextView timeView = (TextView) helper.getView(R.id.time);
            timeView.setText(DateUtil.formatDayLabel(time));
            helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rooms of a home flagged strange cannot be entered; the tap is ignored with
                    // no feedback.
                    if (homeInfo.isStrange()) {
                        return;
                    }
                    TopicRoomController.getInstance().enterRoom(homeId, item.getId(), new TopicRoomController.RoomActionCallback() {
                        @Override
                        public void onResult(long homeId, long topicId, boolean isNew) {
                            Intent data = new Intent();
                            data.putExtra("homeId", homeId);
                            data.putExtra("topicId", topicId);
                            // For a newly entered room, reloads the list with the second argument
                            // true and looks up the topic by id; isNew and unreadImCount are added
                            // only if the topic is found, otherwise the caller gets just the two
                            // ids.
                            if (isNew) {
                                ArrayList<TopicRoom> roomList = TopicRoomController.getInstance().loadRoomList(homeId, true, null);
                                for (int i = 0; i < roomList.size(); i++) {
                                    if (roomList.get(i).getId() == topicId) {
                                        data.putExtra("isNew", true);
                                        data.putExtra("unreadImCount", roomList.get(i).getUnreadImCount());
                                        break;
                                    }
                                }
                            }
                            // setResult must come before finish for the caller to receive the
                            // data.
                            setResult(RESULT_OK,data);
                            finish();
                        }

                        @Override
                        public void onError(String msg) {
                            // A failure to enter the room only shows a toast, and the screen stays
                            // open.
                            ToastUtil.show(msg);
                        }
                    });
                }
            });
        }
    }
}
