/*
 * Lists the homes named in the not-followed id lists of a cached function record, newest activity
 * first, and lets the user pin, unpin or delete each one from a long-press menu. readIntentArgs
 * loads that record under the key "FUNCTION_-3". bindViews builds the adapter over homeList and
 * calls loadHomeList, which reads the record, so the record must already be set by then. Menu
 * actions change the row model, the account cache or the server, then re-sort homeList and redraw;
 * an event of type 123 rebuilds the whole list.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat2.WatchRoomEntry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.widget.activity.BaseActivity;
import com.calnonia.core.widget.view.ActionMenu;
import com.calnonia.core.widget.view.RecordTouchEventRelativeLayout;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.R;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.ismpbc.util.AldeRioCache;
import com.calnonia.ismpbc.view.CusWatchRoomView;
import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyNotFollowedHomeListAct extends BaseActivity {
    @Override
    protected void bindViews(View root) {
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(self);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter wraps homeList itself, so every later change to that list shows up after
        // notifyDataSetChanged. It has to exist before loadHomeList runs, because that method
        // notifies it.
        adapter = new HomeListAdapter(homeList);
        recyclerView.setAdapter(adapter);
        loadHomeList();
    }

    private void initTopbar() {
        Topbar topbar = findViewById(R.id.topbar);
        topbar.setTitle("我未关注的客厅");
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightButtonClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {

            }
        });
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.act_my_not_followed_home_list_act;
    }

    private RecyclerView recyclerView;
    /**
     * Holds the cached record that supplies both id lists; it must be non-null when loadHomeList
     * runs, since that method reads its lists without a check.
     */
    private AldeRioInfo functionHome;
    /**
     * Built once on the first sort and reused for every later call.
     */
    private Comparator<AldeRioInfo> comparator;

    /**
     * The single list shared by the adapter, the sort and the delete action; rows are removed from
     * it directly.
     */
    ArrayList<AldeRioInfo> homeList = new ArrayList<>();
    HomeListAdapter adapter;

    class HomeListAdapter extends BaseQuickAdapter<AldeRioInfo, BaseViewHolder> {
        public HomeListAdapter(List<AldeRioInfo> data) {
            super(R.layout.item_watch_room_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AldeRioInfo item) {
            CusWatchRoomView cusWatchRoomView = helper.getView(R.id.cus_watch_room);
            cusWatchRoomView.setData(item);
            // Hides the divider only on the last data row by comparing the adapter position minus
            // header rows with the last index. For example, with no headers and three homes, the
            // row at position 2 gets no divider.
            cusWatchRoomView.setDividerVisible(helper.getAdapterPosition() - getHeaderLayoutCount() != homeList.size() - 1);
            cusWatchRoomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WatchRoomEntry.enterHomeAtMessage(self, item.getId(), 0L, -1, null, 0L);
                }
            });
            // A new listener is made on each bind, so it captures the item now shown in this
            // recycled view.
            cusWatchRoomView.setOnLongClickListener(new HomeLongClickListener(this, item));
        }

        class HomeLongClickListener implements View.OnLongClickListener {

            private final HomeListAdapter adapter;
            private final AldeRioInfo info;

            HomeLongClickListener(HomeListAdapter adapter, AldeRioInfo info) {
                this.adapter = adapter;
                this.info = info;
            }

            @Override
            public boolean onLongClick(View v) {
                // Anchors the menu at the raw screen point last recorded by
                // RecordTouchEventRelativeLayout. It passes this listener on so the menu handler
                // can reach the pressed item and the adapter.
                ActionMenu.PopupMenuBuilder pmb = ActionMenu.from(v)
                        .setLocation(RecordTouchEventRelativeLayout.getRawX(), RecordTouchEventRelativeLayout.getRawY())
                        .setData(info).setItemListener(new HomeItemMenuListener(this));
                // Menu ids are matched in onItemClick: 1 pins, 2 unpins and 5 deletes. Only one
                // item of the pin pair is offered, chosen by the current flag.
                if (!info.isTopMsgFlag()) {
                    pmb.addItem(new ActionMenu.PopupMenuItem(1, "置顶聊天"));
                } else {
                    pmb.addItem(new ActionMenu.PopupMenuItem(2, "取消置顶"));
                }
                // only homes with a server id can be deleted
                if (info.getId() > 0) {
                    pmb.addItem(new ActionMenu.PopupMenuItem(5, "删除"));
                }
                pmb.show();
                // Returning true consumes the long press, so the row's click handler does not also
                // enter the home.
                return true;
            }

            class HomeItemMenuListener implements ActionMenu.PopupMenuItemListener {

                private final HomeLongClickListener longClickListener;

                HomeItemMenuListener(HomeLongClickListener longClickListener) {
                    this.longClickListener = longClickListener;
                }

                @Override
                public void onItemClick(int type, ActionMenu.PopupMenuItem item, Object object) {
                    switch (item.getId()) {

                        case 1:
                        case 2:    //取消置顶
                            // Maps menu id 1 to flag 1 and id 2 to flag 0; the callback keeps this
                            // value and applies it on success.
                            int topFlag = item.getId() == 1 ? 1 : 0;
                            SetTopMsgCallback callback = new SetTopMsgCallback(this, topFlag);
                            // Homes with a server id change only after the server replies, through
                            // SetTopMsgCallback. Other homes are flipped locally, saved to the
                            // account cache, re-sorted and redrawn at once.
                            if (longClickListener.info.getId() > 0) {
                                if (topFlag == 1) {
                                    AldeRioApi.setTopMsg(2, longClickListener.info.getId(), callback);
                                } else {
                                    AldeRioApi.cancelTopMsg(2, longClickListener.info.getId(), callback);
                                }
                            } else {
                                longClickListener.info.setTopMsgFlag(topFlag == 1);
                                EntityCacheController.saveCache();
                                sortHomeList();
                                MyNotFollowedHomeListAct.this.adapter.notifyDataSetChanged();
                            }

                            break;

                        case 5:
                            // Deletes from the account cache by id and privacy first, then drops
                            // the same object from homeList. The adapter reference here is the one
                            // instance created in bindViews.
                            EntityCacheController.switchAccountCache().removeNotFollowedHome(longClickListener.info.getId(), longClickListener.info.getPrivacy());
                            homeList.remove(longClickListener.info);
                            longClickListener.adapter.notifyDataSetChanged();
                            break;
                    }
                }

                class SetTopMsgCallback extends RoomApi.JsonCallback {

                    private final HomeItemMenuListener menuListener;
                    private final int topFlag;

                    SetTopMsgCallback(HomeItemMenuListener menuListener, int topFlag) {
                        this.menuListener = menuListener;
                        this.topFlag = topFlag;
                    }

                    @Override
                    public void onFailure(Object tag, String message) {
                        // On failure only the server message is shown; the row keeps its old flag.
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onSuccess(Object tag, JSONObject response) {
                        // Updates the shared AldeRioCache as well as this row's model, so
                        // other screens see the same flag.
                        AldeRioCache.getInstance().updateTopMsgFlag(menuListener.longClickListener.info.getId(), topFlag == 1);
                        menuListener.longClickListener.info.setTopMsgFlag(topFlag == 1);
                        sortHomeList();
                        MyNotFollowedHomeListAct.this.adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Sorts homeList in place, latest activity first. Each home's key is the largest of its latest
     * IM time, latest feed time and new comment-or-praise time. For example, A with 100, 50, 0
     * scores 100 and B with 20, 200, 0 scores 200, so B comes first. Equal keys keep their order
     * because Collections.sort is stable.
     */
    final void sortHomeList() {
        if (comparator == null) {
            comparator = new Comparator<AldeRioInfo>() {
                @Override
                public int compare(AldeRioInfo o1, AldeRioInfo o2) {
                    long synImTime1 = AldeRioCache.getInstance().getLatestImTime(o1.getLastChatRecord(), o1);
                    long synImTime2 = AldeRioCache.getInstance().getLatestImTime(o2.getLastChatRecord(), o2);
                    long synFeedTime1 = AldeRioCache.getInstance().getLatestFeedTime(o1, o1.getId());
                    long synFeedTime2 = AldeRioCache.getInstance().getLatestFeedTime(o2, o2.getId());

                    long newCommentOrPraiseTime1 = o1.getNewCommentOrPraiseTime();
                    long newCommentOrPraiseTime2 = o2.getNewCommentOrPraiseTime();

                    long latestTime1 = Math.max(synImTime1, synFeedTime1);
                    latestTime1 = Math.max(latestTime1, newCommentOrPraiseTime1);
                    long latestTime2 = Math.max(synImTime2, synFeedTime2);
                    latestTime2 = Math.max(latestTime2, newCommentOrPraiseTime2);

                    // Returning 1 when the first home is older puts it later, which gives the
                    // descending order.
                    if (latestTime1 < latestTime2) {
                        return 1;
                    } else if (latestTime1 > latestTime2) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(homeList, comparator);
    }

    /**
     * Rebuilds from scratch: it clears the list, appends cached models for the home ids and then
     * for the personal home ids, and skips ids with no cached model. Only after that does it sort
     * and redraw.
     */
    private void loadHomeList() {
        homeList.clear();
        for (int i = 0; i < functionHome.getNotFollowedHomeIdList().size(); i++) {
            AldeRioInfo home = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, functionHome.getNotFollowedHomeIdList().get(i));
            if (home != null) {
                homeList.add(home);
            }
        }
        for (int i = 0; i < functionHome.getNotFollowedPersonalHomeIdList().size(); i++) {
            AldeRioInfo personalHome = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, functionHome.getNotFollowedPersonalHomeIdList().get(i));
            if (personalHome != null) {
                homeList.add(personalHome);
            }
        }
        sortHomeList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterContentSet() {
        // This registration is paired with the unregister in onActivityDestroyed, so events stop
        // once the screen is gone.
        eventBus.register(this);
    }

    @Override
    public void onActivityDestroyed() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Only type 123 triggers a reload; other messages and null are ignored.
        if (msg.getType() == 123) {
            loadHomeList();
        }
    }

    @Override
    protected void readIntentArgs(Bundle intentArgs) {
        // The intent bundle is not read; the record comes from the current account's cache.
        functionHome = (AldeRioInfo) EntityCacheController.switchAccountCache().getModelByKey("FUNCTION_-3");
    }
}
