/*
 * Keeps a per-user, per-node cache of topic rooms, holding both the full room list and the joined
 * room list, and drives server requests that load, join, quit, watch and unwatch rooms.
 * getInstance has to run first: it swaps nodeCache to the cache file of the logged-in user, or to
 * an empty map when nobody is logged in. Server callbacks write their results back through
 * setTopicRoomList and setJoinTopicRoomList, and each such write saves the whole map on a
 * background task. Pending-id lists let the controller retry failed watch, unwatch and list
 * requests once a second, but only while a request is still wanted. Unread counts are raised in
 * place, and one delayed EventBus event announces them.
 */
package com.calnonia.imcache.helper;

import android.content.Intent;
import android.os.Handler;

import app.account.BaseApplication;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.model.TopicRoom;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.plugin.im.GroupController.JsonCallback;
import com.calnonia.util.FileUtil;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicRoomController {
    /**
     * Created eagerly; the private constructor only fetches the shared handler.
     */
    private static TopicRoomController instance = new TopicRoomController();
    /**
     * Id of the user whose data nodeCache holds; 0 while logged out. getInstance compares it with
     * the current user to decide whether to reload.
     */
    private static long currentUserId;
    /**
     * Shared by every callback for the one-second retries and the debounced unread event. When it
     * is null, retries are skipped.
     */
    static Handler handler;
    /**
     * Set by enterRoom. The reload listeners in ensureJoined drop any result that arrives more
     * than 5 s after this time.
     */
    private long requestTime;
    /**
     * The room most recently passed to enterRoom. The reload that runs when a room is missing from
     * the list ignores results meant for an older room.
     */
    private long pendingRoomId;

    /**
     * Nodes whose list request may still be retried. It can hold duplicates, because
     * addLoadingNode does not check for them.
     */
    ArrayList<Long> loadingNodeIds = new ArrayList<Long>();
    /**
     * watchRoom removes a room from this list and unwatchRoom adds it, so a room is never pending
     * in both lists at once.
     */
    ArrayList<Long> unwatchPendingIds = new ArrayList<Long>();
    ArrayList<Long> watchPendingIds = new ArrayList<Long>();

    /**
     * Maps each node id to its ValueNode. The map is replaced whenever the user changes, and the
     * map object itself is the lock for every read and write.
     */
    private static HashMap<Long, ValueNode> nodeCache;

    /**
     * Serializable because the whole map is written to the user's cache file. A null list means
     * never loaded, while an empty list means loaded with no rooms.
     */
    public static class ValueNode implements Serializable {
        private static final long serialVersionUID = 0L;
        ArrayList<TopicRoom> topicRoomList;
        ArrayList<TopicRoom> joinTopicRoomList;
        /**
         * Wall-clock milliseconds of the last time either list was replaced.
         */
        long updateTime;

        public ArrayList<TopicRoom> getJoinTopicRoomList() {
            return joinTopicRoomList;
        }

        public ArrayList<TopicRoom> getTopicRoomList() {
            return topicRoomList;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }

    private TopicRoomController() {
        if (handler == null) {
            handler = BaseApplication.getInstance().getHandler();
        }
    }

    /**
     * Posts an Intent on the default EventBus. increaseUnreadCount removes it and posts it again
     * after 500 ms, so a burst of messages yields one event.
     */
    private Runnable unreadNotifier = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("WatchRoomIMConverDetailsAct_INTENT_UPDATE_TOPIC_UNREAD_COUNT");
            EventBus.getDefault().post(intent);
        }
    };

    /**
     * Three cases: a logged-out user (id 0) gets a fresh empty map on every call; a new or
     * switched user gets the map read from their cache file, or an empty one; the same user keeps
     * the current map. Example: going from user 0 to user 42 reads user 42's file, and a later
     * call as user 42 reads nothing. The file's object is cast unchecked to HashMap<Long,
     * ValueNode>.
     */
    public static synchronized TopicRoomController getInstance() {
        long userId = BaseApplication.getInstance().getUserId();
        if (userId == 0L) {// 未登录
            currentUserId = 0L;
            nodeCache = new HashMap<Long, ValueNode>();
        } else if (currentUserId != userId) {// 初始化时 或 切换用户时
            currentUserId = userId;
            // The file name matches the name persistCache passes to writeUserCache, so writes and
            // reads use the same file.
            String cachePath = FileUtil.getUserCachePath(BaseApplication.getInstance(), currentUserId) + "TopicRoomController3";
            Object cache = FileUtil.readObject(cachePath);
            if (cache != null) {
                nodeCache = (HashMap<Long, ValueNode>) cache;
                ToastUtil.info("TopicRoomController",  "Cache Size = " + new File(cachePath).length());
            } else {
                nodeCache = new HashMap<Long, ValueNode>();
            }
        } else {
            if (nodeCache == null) {
                nodeCache = new HashMap<Long, ValueNode>();
            }
        }
        return instance;
    }

    /**
     * Captures the user id and the map when called, so a user switch before the task runs still
     * writes the old user's data to that user's file. The write takes the map's lock, so no set
     * call can change the map while it is being written.
     */
    public static void persistCache() {
        final long userId = currentUserId;
        final HashMap<Long, ValueNode> cache = nodeCache;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (cache) {
                    FileUtil.writeUserCache(BaseApplication.getInstance(), "TopicRoomController3", userId, cache);
                }
            }
        };
        TaskScheduler.getInstance().execute(125, task);
    }

    public interface RoomListListener {
        void onLoaded(ArrayList<TopicRoom> list);
    }

    public interface RoomActionCallback {
        void onResult(long nodeId, long roomId, boolean enter);

        void onError(String err);
    }

    /**
     * Returns the live cached node, not a copy, so its lists are the ones the cache holds.
     */
    public ValueNode getNode(long nodeId) {
        ValueNode node = null;
        synchronized (nodeCache) {
            node = nodeCache.get(nodeId);
        }
        return node;
    }

    public void clearLoadingNode(long nodeId) {
        // remove with a long argument boxes it and removes one matching occurrence per call, so
        // the loop is needed to clear duplicates.
        while (loadingNodeIds.contains(nodeId)) {
            loadingNodeIds.remove(nodeId);
        }
    }

    public void addLoadingNode(long nodeId) {
        loadingNodeIds.add(nodeId);
    }

    /**
     * Creates the node if it is missing and keeps its joined list. It then stamps the time and
     * schedules a save, which waits for this lock to be released before it writes.
     */
    public void setTopicRoomList(long nodeId, ArrayList<TopicRoom> list) {
        synchronized (nodeCache) {
            ValueNode node;
            if (nodeCache.get(nodeId) == null) {
                node = new ValueNode();
            } else {
                node = nodeCache.get(nodeId);
            }
            node.updateTime = System.currentTimeMillis();
            node.topicRoomList = list;
            nodeCache.put(nodeId, node);
            persistCache();
        }
    }

    /**
     * Same as setTopicRoomList, but replaces the joined list and keeps the full list.
     */
    public void setJoinTopicRoomList(long nodeId, ArrayList<TopicRoom> list) {
        synchronized (nodeCache) {
            ValueNode node;
            if (nodeCache.get(nodeId) == null) {
                node = new ValueNode();
            } else {
                node = nodeCache.get(nodeId);
            }
            node.updateTime = System.currentTimeMillis();
            node.joinTopicRoomList = list;
            nodeCache.put(nodeId, node);
            persistCache();
        }
    }

    /**
     * A room id of 0 is ignored. Taking the room out of unwatchPendingIds stops any retry of an
     * unwatch that is still in flight. A room that was not pending is always sent; one already
     * pending is sent only when fromCache is true, which is what retries pass. Example: two calls
     * of watchRoom(n, 7, false) send one request.
     */
    public void watchRoom(long nodeId, long roomId, boolean fromCache) {
        if (roomId == 0) {
            return;
        }
        if (unwatchPendingIds.contains(roomId)) {
            unwatchPendingIds.remove(roomId);
        }
        if (!watchPendingIds.contains(roomId)) {
            watchPendingIds.add(roomId);
            fromCache = true;
        }
        if (fromCache) {
            AldeRioApi.watchTopicRoom(roomId, new WatchRoomCallback(this, nodeId, roomId));
        }
    }

    /**
     * Mirror of watchRoom, with the two pending lists swapped.
     */
    public void unwatchRoom(long nodeId, long roomId, boolean fromCache) {
        if (roomId == 0) {
            return;
        }
        if (watchPendingIds.contains(roomId)) {
            watchPendingIds.remove(roomId);
        }
        if (!unwatchPendingIds.contains(roomId)) {
            unwatchPendingIds.add(roomId);
            fromCache = true;
        }
        if (fromCache) {
            AldeRioApi.unwatchTopicRoom(roomId, new UnwatchRoomCallback(this, nodeId, roomId));
        }
    }

    /**
     * Handles one list request: it parses the response, stores the result as the node's joined or
     * full list, and passes the same list to the listener.
     */
    private static class RoomListCallback extends JsonCallback {
        private final TopicRoomController controller;
        private final boolean joined;
        private final long nodeId;
        private final RoomListListener listener;

        private RoomListCallback(TopicRoomController controller, boolean joined, long nodeId, RoomListListener listener) {
            this.controller = controller;
            this.joined = joined;
            this.nodeId = nodeId;
            this.listener = listener;
        }

        private static class RoomListRetry implements Runnable {
            private final RoomListCallback owner;

            private RoomListRetry(RoomListCallback owner) {
                this.owner = owner;
            }

            public void run() {
                // Reruns loadRoomList with the same listener. Its returned cache copy is discarded
                // here.
                owner.controller.loadRoomList(owner.nodeId, owner.joined, owner.listener);
            }
        }

        @Override
        public void onFailure(Object object, String errMsg) {
            // Retries after one second only for the network-error message, and only while the user
            // is logged in and the node is still in loadingNodeIds. On failure the listener is
            // never called.
            if ("网络异常".equals(errMsg) && BaseApplication.getInstance().getUserId() > 0
                    && controller.loadingNodeIds.contains(nodeId)
                    && handler != null) {
                handler.postDelayed(new RoomListRetry(this), 1000);
            } else {//网友已注销
                if (BaseApplication.getInstance().getUserId() == 0) {
                    // A logged-out user stops all list retries, because each of them checks
                    // loadingNodeIds.
                    controller.loadingNodeIds.clear();
                }
            }
        }

        @Override
        public void onSuccess(Object object, JSONObject response) {
            ArrayList<TopicRoom> list = new ArrayList<TopicRoom>();

            // A parse exception is swallowed, so the list keeps only the rooms parsed before it
            // and still replaces the cache. A missing or empty "list" stores an empty list.
            try {
                JSONArray resultArray = response.optJSONArray("list");
                if (resultArray != null && resultArray.length() > 0) {
                    JSONObject json;
                    for (int i = 0; i < resultArray.length(); i++) {
                        json = resultArray.optJSONObject(i);
                        TopicRoom room = new TopicRoom(json);
                        list.add(room);
                    }
                }
            } catch (Exception e) {
            }
            if (joined) {
                controller.setJoinTopicRoomList(nodeId, list);
            } else {
                controller.setTopicRoomList(nodeId, list);
            }
            listener.onLoaded(list);
        }
    }

    /**
     * Joining runs in two steps: when the join request succeeds, the joined list is fetched again,
     * and JoinRoomResponse stores it.
     */
    private static class JoinRoomCallback extends JsonCallback {
        private final TopicRoomController controller;
        private final long nodeId;
        private final long roomId;
        private final TopicRoom room;
        private final RoomActionCallback callback;

        private JoinRoomCallback(TopicRoomController controller, long nodeId, long roomId, TopicRoom room, RoomActionCallback callback) {
            this.controller = controller;
            this.nodeId = nodeId;
            this.roomId = roomId;
            this.room = room;
            this.callback = callback;
        }

        @Override
        public void onFailure(Object object, String errMsg) {
            callback.onError(errMsg);
        }

        private static class JoinRoomResponse extends JsonCallback {
            private final JoinRoomCallback owner;

            private JoinRoomResponse(JoinRoomCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onFailure(Object object, String errMsg) {
                owner.callback.onError(errMsg);
            }

            @Override
            public void onSuccess(Object object, JSONObject response) {
                //刷新已加入的房间列表
                TopicRoom topic = null;
                ArrayList<TopicRoom> list = new ArrayList<TopicRoom>();
                try {
                    JSONArray resultArray = response.optJSONArray("list");
                    if (resultArray != null && resultArray.length() > 0) {
                        TopicRoom item;
                        JSONObject json;
                        for (int i = 0; i < resultArray.length(); i++) {
                            json = resultArray.optJSONObject(i);
                            item = new TopicRoom(json);
                            list.add(item);
                            if (item.getId() == owner.roomId) {
                                topic = item;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // The flag is set on the room object taken from the cached full list, so a later
                // ensureJoined sees it as joined without a reload.
                owner.room.setJoinFlag(1);
                owner.controller.setJoinTopicRoomList(owner.nodeId, list);
                //刷新缓存中的VirtualHomeInfo
                AldeRioInfo info = AldeRioCache.getInstance().getCachedInfo(owner.nodeId);
                // The cached info is updated only when both it and the matching room were found.
                if(info != null && topic != null) {
                    info.updateTopicRoomJar(topic);
                }
                EntityCacheController.switchAccountCache().saveHome(info);

                // enter is true here, unlike the already-joined path in ensureJoined, which
                // reports false.
                owner.callback.onResult(owner.nodeId, owner.roomId, true);
            }
        }

        @Override
        public void onSuccess(Object object, JSONObject response) {
            AldeRioApi.getJoinedTopicRoomList(nodeId, new JoinRoomResponse(this));
        }
    }

    /**
     * Returns the cached TopicRoom object itself. It returns null when the node or the requested
     * list was never loaded, or when no room has that id.
     */
    public TopicRoom findRoom(long nodeId, long roomId, boolean joined) {
        ArrayList<TopicRoom> roomList = new ArrayList<TopicRoom>();
        TopicRoom topic = null;
        ValueNode node;
        synchronized (nodeCache) {
            node = nodeCache.get(nodeId);
            if (node == null) {//未加载过
                return null;
            }
            if (joined) {
                roomList = node.joinTopicRoomList;
            } else {
                roomList = node.topicRoomList;
            }
            if (roomList == null) {//未加载过
                return null;
            }
            TopicRoom room;
            for (int i = 0; i < roomList.size(); i++) {
                room = roomList.get(i);
                if (room.getId() == roomId) {
                    topic = room;
                    break;
                }
            }
        }
        return topic;
    }

    /**
     * Returns at once a copy of the cached list, which is empty if nothing is cached and never
     * null. A server refresh starts only when a listener is given, and the fresh list arrives
     * later through that listener. The copy holds the same TopicRoom objects the cache holds.
     */
    public ArrayList<TopicRoom> loadRoomList(long nodeId, boolean joined, RoomListListener listener) {
        //从服务器刷新
        if (listener != null) {
            RoomListCallback callback = new RoomListCallback(this, joined, nodeId, listener);
            if (joined) {
                AldeRioApi.getJoinedTopicRoomList(nodeId, callback);
            } else {
                AldeRioApi.getTopicRoomList(nodeId, callback);
            }
        }
        //从缓存读取
        ArrayList<TopicRoom> roomList = new ArrayList<TopicRoom>();
        ValueNode node;
        synchronized (nodeCache) {
            node = nodeCache.get(nodeId);
            if (node == null) {//未加载过
                return roomList;
            }
            if (joined) {
                roomList = node.joinTopicRoomList;
            } else {
                roomList = node.topicRoomList;
            }
            if (roomList == null) {//未加载过
                return new ArrayList<TopicRoom>();
            }
            ArrayList<TopicRoom> roomList1 = new ArrayList<TopicRoom>();
            roomList1.addAll(roomList);
            return roomList1;
        }
    }

    public void enterRoom(long nodeId, long roomId, RoomActionCallback callback) {
        requestTime = System.currentTimeMillis();
        // Both values gate the delayed listeners that ensureJoined registers.
        pendingRoomId = roomId;
        //①刷新该节点的房间列表
        //②执行加入操作
        ensureJoined(nodeId, roomId, callback);
    }

    /**
     * If the full list is not loaded, loads it and tries again. If the room is found, an
     * already-joined room reports enter false and any other room is joined. If the room is
     * missing, the list is reloaded and the method tries again. Each retry happens only within 5 s
     * of enterRoom. Example: a list that arrives 6 s after the call is dropped, and the callback
     * is never called.
     */
    private void ensureJoined(long nodeId, long roomId, RoomActionCallback callback) {
        ValueNode node;
        synchronized (nodeCache) {
            node = nodeCache.get(nodeId);
            if (node == null || node.topicRoomList == null) {//未加载过
                loadRoomList(nodeId, false, new RoomListListener() {
                    @Override
                    public void onLoaded(ArrayList<TopicRoom> list) {
                        // This path checks only the time and not pendingRoomId, so it can still
                        // continue for a room that is no longer the latest.
                        if (System.currentTimeMillis() - requestTime > 5 * 1000) {
                            return;
                        }
                        ensureJoined(nodeId, roomId, callback);
                    }
                });
                return;
            }
            TopicRoom room;
            for (int i = 0; i < node.topicRoomList.size(); i++) {
                room = node.topicRoomList.get(i);
                if (room.getId() == roomId) {
                    if (room.getJoinFlag() == 1) {
                        callback.onResult(nodeId, roomId, false);
                    } else {
                        AldeRioApi.joinTopicRoom(roomId, new JoinRoomCallback(this, nodeId, roomId, room, callback));
                    }
                    return;
                }
            }

            // The room was not in the loaded list: reload, and look again only for the latest room
            // asked for.
            loadRoomList(nodeId, false, new RoomListListener() {
                @Override
                public void onLoaded(ArrayList<TopicRoom> list) {
                    if (System.currentTimeMillis() - requestTime > 5 * 1000) {
                        return;
                    }
                    if(roomId != pendingRoomId) {
                        return;
                    }
                    ensureJoined(nodeId, roomId, callback);
                }
            });
        }
    }

    /**
     * Reports an error when the joined list was never loaded. If the room is not in that list,
     * nothing is sent and the callback is never called. On success it removes the room from the
     * joined list, clears the room's join flag in the full list, saves, reports enter false, and
     * then unwatches.
     */
    public void quitRoom(long nodeId, long roomId, RoomActionCallback callback) {
        ValueNode node;
        synchronized (nodeCache) {
            node = nodeCache.get(nodeId);
            if (node == null || node.joinTopicRoomList == null) {//异常情况
                callback.onError("话题房间数据错误");
                return;
            }
            for (int i = 0; i < node.joinTopicRoomList.size(); i++) {
                TopicRoom room = node.joinTopicRoomList.get(i);
                if (room.getId() == roomId) {
                    AldeRioApi.quitTopicRoom(roomId, new RoomApi.JsonCallback() {
                        @Override
                        public void onSuccess(Object object, JSONObject response) {
                            node.joinTopicRoomList.remove(room);

                            if (node.topicRoomList!=null){
                                for (TopicRoom t : node.topicRoomList) {
                                    if (t.getId() == roomId) {
                                        t.setJoinFlag(0);
                                    }
                                }
                            }

                            persistCache();
                            callback.onResult(nodeId, roomId, false);
                            // true forces the unwatch request even when one is already pending.
                            unwatchRoom(nodeId, roomId, true);
                        }

                        @Override
                        public void onFailure(Object object, String errMsg) {
                            callback.onError(errMsg);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * The count is left alone when the room is being watched and has no unread messages. Example:
     * watched with 0 unread stays 0, watched with 2 becomes 3, unwatched with 0 becomes 1. The new
     * count is not saved here.
     */
    public void increaseUnreadCount(long nodeId, long roomId) {
        synchronized (nodeCache) {
            ValueNode node = nodeCache.get(nodeId);
            if (node == null || node.joinTopicRoomList == null) {//未加载过
                return;
            }
            boolean flag = false;
            TopicRoom room;
            for (int i = 0; i < node.joinTopicRoomList.size(); i++) {
                room = node.joinTopicRoomList.get(i);
                if (room.getId() == roomId) {
                    if(room.isWatching() && room.getUnreadImCount() == 0) {
                        return;
                    }
                    room.setUnreadImCount(room.getUnreadImCount() + 1);
                    flag = true;
                    break;
                }
            }
            if (flag) {
                // Removing the pending post first restarts the 500 ms delay, so a run of calls
                // produces one event after the last one.
                handler.removeCallbacks(unreadNotifier);
                handler.postDelayed(unreadNotifier, 500);
            }
        }
    }

    /**
     * Runs when a watch request succeeds. Removing the id ends further retries, and then the
     * joined room is marked as watched in memory only, without a save.
     */
    final void setWatching2(long nodeId, long roomId) {
        watchPendingIds.remove(roomId);
        synchronized (nodeCache) {
            ValueNode node = nodeCache.get(nodeId);
            if (node == null || node.joinTopicRoomList == null) {
                return;
            }
            for (int i = 0; i < node.joinTopicRoomList.size(); i++) {
                if (node.joinTopicRoomList.get(i).getId() == roomId) {
                    node.joinTopicRoomList.get(i).setWatching(true);
                    return;
                }
            }
        }
    }

    /**
     * Unwatch counterpart of setWatching2: the id leaves unwatchPendingIds and the watched mark is
     * cleared.
     */
    final void clearWatching(long nodeId, long roomId) {
        unwatchPendingIds.remove(roomId);
        synchronized (nodeCache) {
            ValueNode node = nodeCache.get(nodeId);
            if (node == null || node.joinTopicRoomList == null) {
                return;
            }
            for (int i = 0; i < node.joinTopicRoomList.size(); i++) {
                if (node.joinTopicRoomList.get(i).getId() == roomId) {
                    node.joinTopicRoomList.get(i).setWatching(false);
                    return;
                }
            }
        }
    }

    /**
     * Reports the result of one watch request for a room in a node back to the controller.
     */
    private static class WatchRoomCallback extends JsonCallback {
        private final TopicRoomController controller;
        private final long nodeId;
        private final long roomId;

        private WatchRoomCallback(TopicRoomController controller, long nodeId, long roomId) {
            this.controller = controller;
            this.nodeId = nodeId;
            this.roomId = roomId;
        }

        private static class WatchRoomRetry implements Runnable {
            private final WatchRoomCallback owner;

            private WatchRoomRetry(WatchRoomCallback owner) {
                this.owner = owner;
            }

            public void run() {
                // true makes watchRoom resend even though the room is still pending.
                owner.controller.watchRoom(owner.nodeId, owner.roomId, true);
            }
        }

        @Override
        public void onFailure(Object object, String errMsg) {
            //网络异常时延迟重试
            if ("网络异常".equals(errMsg) && BaseApplication.getInstance().getUserId() > 0
                    && controller.watchPendingIds.contains(roomId)
                    && handler != null) {
                handler.postDelayed(new WatchRoomRetry(this), 1000);
            } else {//网友已注销
                if (BaseApplication.getInstance().getUserId() == 0) {
                    controller.watchPendingIds.clear();
                }
            }
        }

        @Override
        public void onSuccess(Object object, JSONObject response) {
            // Success ends the pending state and marks the room as watched.
            controller.setWatching2(nodeId, roomId);
        }
    }

    /**
     * Mirror of WatchRoomCallback for unwatch requests.
     */
    private static class UnwatchRoomCallback extends JsonCallback {
        private final TopicRoomController controller;
        private final long nodeId;
        private final long roomId;

        private UnwatchRoomCallback(TopicRoomController controller, long nodeId, long roomId) {
            this.controller = controller;
            this.nodeId = nodeId;
            this.roomId = roomId;
        }

        private static class UnwatchRoomRetry implements Runnable {
            private final UnwatchRoomCallback owner;

            private UnwatchRoomRetry(UnwatchRoomCallback owner) {
                this.owner = owner;
            }

            public void run() {
                owner.controller.unwatchRoom(owner.nodeId, owner.roomId, true);
            }
        }

        @Override
        public void onFailure(Object object, String errMsg) {
            //网络异常时延迟重试
            if ("网络异常".equals(errMsg) && BaseApplication.getInstance().getUserId() > 0
                    && controller.unwatchPendingIds.contains(roomId)
                    && handler != null) {
                handler.postDelayed(new UnwatchRoomRetry(this), 1000);
            } else {//网友已注销
                if (BaseApplication.getInstance().getUserId() == 0) {
                    controller.unwatchPendingIds.clear();
                }
            }
        }

        @Override
        public void onSuccess(Object object, JSONObject response) {
            // Success ends the pending state and clears the watched mark.
            controller.clearWatching(nodeId, roomId);
        }
    }
}
