/*
 * Keeps two date-sorted lists for one room in a process-wide singleton: plain messages, and
 * comments whose non-zero comment id points at a plain message's IM id. addMessagesInternal routes
 * each incoming IM. A comment updates its parent's counters and is posted on its own. A plain
 * message gets a local sequence id and triggers a server fetch of its comment list, which comes
 * back through onHistoryLoaded. Every change is announced by posting an Intent carrying the room
 * id on the default EventBus. Input tagged with a room other than the stored roomId is dropped.
 */
package com.calnonia.ismpbc.util;

import android.content.Intent;

import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryHallImManager {
    /**
     * Built eagerly at class load, so getInstance never returns null and needs no locking.
     */
    private static HistoryHallImManager INSTANCE = new HistoryHallImManager();

    private long roomId;


    /**
     * Local sequence stamped on plain messages through setId, starting at 1; matching in
     * findMessage uses the separate server id from getImId.
     */
    private long nextId = 1;

    private final ArrayList<IM> messages = new ArrayList<>();//普通消息
    private final ArrayList<IM> comments = new ArrayList<>();//评论

    /**
     * Compares explicitly instead of subtracting, so a large gap between two long dates cannot
     * overflow an int result and flip the order.
     */
    private Comparator<IM> byDateComparator = new Comparator<IM>() {
        @Override
        public int compare(IM lhs, IM rhs) {
            if (lhs.getDate() < rhs.getDate()) {
                return -1;
            } else if (lhs.getDate() > rhs.getDate()) {
                return 1;
            }
            return 0;
        }
    };


    /**
     * Carries the single comment as an extra so a listener can show it by itself;
     * notifyDanmuChanged only signals that the list changed.
     */
    private void postDanmuChange(IM msg) {
        Intent intent = new Intent("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE");
        intent.putExtra("im", msg);
        EventBus.getDefault().post(intent);
    }

    /**
     * Linear scan that returns the first plain message whose server IM id equals the comment id,
     * or null when there is none.
     */
    private IM findMessage(long commentId) {
        IM result = null;
        for (int i = 0; i < messages.size(); i++) {
            result = messages.get(i);
            if (result.getImId() == commentId) {
                return result;
            }
        }
        return null;
    }

    private HistoryHallImManager() {
    }

    public static HistoryHallImManager getInstance() {
        return INSTANCE;
    }


    /**
     * When a locally sent comment has a parent, one counter goes up by 1: the comment count for
     * type 1, the under count for any other type. Example: a parent showing 4 comments gets a type
     * 1 comment and shows 5. A server comment instead overwrites both counts, so 7 and 2 from the
     * server replace whatever was there. With no parent, nothing changes and no notification is
     * posted.
     */
    private void applyCommentUpdate(IM svrMsg) {
        long commentId = svrMsg.getCommentId();
        int commentType = svrMsg.getCommentType();

        IM msg = findMessage(commentId);
        if (msg == null) {
            return;
        }

        if (svrMsg.isLocalSend()) {//本地增量处理
            if (commentType == 1) {
                msg.setCurCommentCount(msg.getCurCommentCount() + 1);
            } else {
                msg.setCurUnderCount(msg.getCurUnderCount() + 1);
            }
        } else {//服务器刷新新值
            msg.setCurCommentCount(svrMsg.getCurCommentCount());
            msg.setCurUnderCount(svrMsg.getCurUnderCount());
        }
        notifyDatasetChanged();
    }

    /**
     * Appends without checking for duplicates, then re-sorts the comments only.
     */
    public void onHistoryLoaded(long roomId, ArrayList<IM> messages) {
        if (messages == null) {
            return;
        }
        if (roomId != this.roomId) {
            return;
        }
        comments.addAll(messages);
        sortComments();
        notifyDanmuChanged();
    }


    public void addMessages(boolean myMsg, long roomId, IM... messages) {
        addMessagesInternal(myMsg, true, roomId, messages);
    }

    public void addMessagesInternal(boolean myMsg, boolean notifyChange, final long roomId, IM... messages) {
        if (messages == null) {
            return;
        }
        if (roomId != this.roomId) {
            return;
        }
        // Lets the whole batch post just one danmu-list notification, however many comments it
        // held.
        boolean hasDanmu = false;
        for (int i = 0; i < messages.length; i++) {
            if (messages[i].getCommentId() != 0) {//评论消息
                comments.add(messages[i]);
                postDanmuChange(messages[i]);
                applyCommentUpdate(messages[i]);
                hasDanmu = true;
            } else {//普通消息
                messages[i].setId(nextId++);
                HistoryHallImManager.this.messages.add(messages[i]);
                // The callback passes the roomId captured here to onHistoryLoaded, so results
                // arriving after the manager's roomId changed are discarded there.
                RoomApi.getImCommentList(messages[i].getImId(), 0, 0, 9999, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject svrResp) {
                        try {
                            ArrayList<IM> items = new ArrayList<>();
                            JSONArray array = JsonUtil.get(svrResp, "list", JSONArray.class);
                            // A missing or empty list still reaches onHistoryLoaded with an empty
                            // list, which re-sorts and posts a danmu change.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    items.add(new IM(object));
                                }
                            }
                            onHistoryLoaded(roomId, items);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String reason) {
                    }
                });
            }
        }
        // Sorting once after the loop keeps the cost to one sort per batch instead of one per
        // message.
        sortAll();
        if (notifyChange) {
            notifyDatasetChangedToBottom(myMsg);
        }
        if (hasDanmu) {
            notifyDanmuChanged();
        }
    }


    public long getRoomId() {
        return roomId;
    }

    public void notifyDanmuChanged() {
        Intent intent = new Intent("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    public void notifyDatasetChanged() {
        Intent intent = new Intent("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        EventBus.getDefault().post(intent);
    }

    /**
     * Uses the same action as notifyDatasetChanged, so a single receiver handles both; the extra
     * tells it whether to scroll to the last item.
     */
    public void notifyDatasetChangedToBottom(boolean toLast) {
        Intent intent = new Intent("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE");
        intent.putExtra("HistoryHallIMListController_KEY_ROOM_ID", roomId);
        intent.putExtra("HistoryHallIMListController_KEY_GO_TO_BOTTOM", toLast);
        EventBus.getDefault().post(intent);
    }


    public synchronized void sortComments() {
        Collections.sort(comments, byDateComparator);
    }


    /**
     * Both sorts run under the instance lock, the same lock sortComments takes.
     */
    public synchronized void sortAll() {
        Collections.sort(messages, byDateComparator);
        Collections.sort(comments, byDateComparator);
    }
}
