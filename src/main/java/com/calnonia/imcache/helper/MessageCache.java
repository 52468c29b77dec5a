/*
 * Keeps an in-memory, ordered message list for each conversation, keyed by buildKey strings. The
 * lists are filled from the local content provider (loadFromDb, loadHistoryFromDb) and from
 * RoomApi.getChatList through the Load*Callback, Parse*Task and Notify*Task chains. loadSession is
 * the main entry point: a background task fills the entry from the database, then its deliver step
 * picks loadNewer or loadMore and reports through the callback or through EventBus refresh
 * Intents. Incoming messages arrive through onNewMessage (saved and possibly reminded) or
 * addNewMessage (cache only). The static sessionCache map is rebuilt by getInstance when the
 * logged-in user changes, and many reads and writes synchronize on it.
 */
package com.calnonia.imcache.helper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.account.BaseApplication;
import app.task2.IntArrayTask;
import app.task2.IntAsyncTask;
import app.task2.Task;

import com.calnonia.plugin.im.IM;
import com.calnonia.plugin.im.IMForDisplay;
import com.calnonia.plugin.im.ImDbUri;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.JsonUtil;

import im.message.ImMessageManager;
import im.message.QuanPushDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 会话消息缓存管理器。
 * <p>
 * 负责消息的内存缓存、分页加载、跳转定位等逻辑。
 * <p>
 * 缓存以会话 Key 为维度组织，每个会话独立维护一份有序消息列表，
 * 同时通过 {@link SessionInfo} 记录会话级元数据。
 * <p>
 * 单例实现：通过 {@link #getInstance()} 获取，首次调用或切换账号后自动重建缓存。
 */
public class MessageCache {

    /**
     * Created once and returned by every getInstance call; an account change replaces only the
     * static maps' contents, never this object.
     */
    private static MessageCache INSTANCE = new MessageCache();
    /**
     * Session entries by buildKey string; getInstance swaps in a new empty map when the user id
     * changes, while clearAll empties the current map in place.
     */
    private static HashMap<String, SessionEntry> sessionCache = new HashMap<>();
    /**
     * User id the current map belongs to; 0 means none recorded yet, and onNewMessage,
     * addNewMessage and markRead return early while it is 0.
     */
    private static long cacheAccountId = 0;
    /**
     * Set by setLocked; a lock is reset to false 5 seconds later by a posted Runnable, and the
     * value is only read through isLocked.
     */
    private boolean locked = false;
    /**
     * Created lazily on the first sortMessages call and reused after that.
     */
    private Comparator<IMForDisplay> comparator;
    /**
     * Extension JSON by imId, filled by cacheExtJson and dispatched by sendCachedJson once the
     * matching message has been saved.
     */
    private static HashMap<Long, JSONObject> extJsonCache = new HashMap<>();

    private MessageCache() {
    }

    /**
     * 获取单例实例。
     * <p>
     * 自动检测当前登录账号是否变化，若账号切换则重建缓存 Map。
     */
    public static MessageCache getInstance() {
        // 检测当前登陆用户是否变化，如果变化则重建缓存 Map
        if (cacheAccountId == 0
                || cacheAccountId != BaseApplication.getInstance()
                .getUserId()) {
            // Example: after user 42 leaves and user 57 logs in, the next call sees 57 != 42,
            // records 57 and starts an empty map, so sessions cached for 42 are no longer
            // reachable.
            cacheAccountId = BaseApplication.getInstance().getUserId();
            sessionCache = new HashMap<>();
        }
        return INSTANCE;
    }

    /**
     * 根据跳转目标与当前缓存的关系，决定远端加载的方式。
     *
     * @return 0 = 无需定位加载，1 = 跳转目标早于缓存，2 = 缓存为空，3 = 跳转目标晚于缓存
     */
    private int decideLoadMode(SessionEntry entry) {
        SessionInfo info = entry.info;
        // Only a jump target with an imId goes through the full decision; a date-only target
        // (fromImId 0, fromDate > 0) falls to the else branch below.
        if (info.fromImId > 0) {
            // A target already present in the cached list needs no positioned load.
            IM toTarget = findById(entry, info.fromImId);
            if (toTarget != null) {
                return 0;
            } else {
                // The list is ascending by date, so maxIMId and maxDate come from the oldest
                // message with a valid imId, and minIMId and minDate from the newest.
                long maxIMId = getFirstImId(entry);
                long maxDate = getFirstDate(entry);
                long minIMId = getLastImId(entry);
                long minDate = getLastDate(entry);
                // Looks up the target in the local database; when it is found there, its date
                // decides whether the cache must be extended forward.
                IM im = queryImById(entry.info.fromImId);
                if (im != null && !entry.messages.isEmpty() && im.getDate() > minDate) {
                    // 目标比缓存中最后一条消息晚
                    return 3;
                }

                // The empty-cache case is checked after the database lookup, so an empty list
                // gives 2 whether or not the target is stored locally.
                if (entry.messages.isEmpty()) {
                    return 2;
                }

                // 跳转目标晚于本地缓存最新消息
                if (im == null && (entry.info.fromImId > minIMId || entry.info.fromDate > minDate)) {
                    return 3;
                }

                // 跳转目标早于本地最早缓存
                if (im == null && (entry.info.fromImId < maxIMId || entry.info.fromDate < maxDate)) {
                    return 1;
                }

                // 跳转目标在本地数据库中，按需补本地数据
                if (im != null) {
                    loadHistoryFromDb(entry);
                }

            }
        } else if (info.fromDate > 0) {
            // A date-only jump target is filled from the local database when the cache is
            // non-empty, and the result is 0.
            if (!entry.messages.isEmpty()) {
                loadHistoryFromDb(entry);
            }

        }
        return 0;
    }


    /**
     * 使用 IntAsyncTask 后台执行 IM 记录的持久化插入，
     * 之后分发该消息缓存的扩展 JSON。
     */
    private void insertDisplayAsync(final IMForDisplay display) {
        // deliver is empty, so the caller gets no signal when the save finishes.
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... arr) {
            }
        }).addTask(new Task() {

            @Override
            public int run() {
                // History messages go through saveImInternal with fixed flags, and all others
                // through saveIm.
                if (display.isHistoryMsg()) {
                    ImMessageManager.getInstance().saveImInternal(display, true, 0l, true, true);
                } else {
                    ImMessageManager.getInstance().saveIm(display);
                }

                // Runs on the same task after the save, so the cached extension JSON for this imId
                // is dispatched only once the message has been stored.
                sendCachedJson(display);
                return 0;
            }
        }).executeOn(IntAsyncTask.executor).start();
    }

    private void loadHistoryFromDb(SessionEntry entry) {
        Context context = BaseApplication.getInstance();
        // Selects this account's rows for the session whose imid and date are at or above the jump
        // target and whose date is below the oldest cached message. This fills the gap between the
        // target and the cache; the caller must ensure entry.messages is non-empty, because get(0)
        // is read here.
        String where;
        if (entry.info.imGroupId > 0) {
            where = "accountid = " + BaseApplication.getInstance().getUserId()
                    + " and imgroupid = " + entry.info.imGroupId
                    + " and topic_id = " + entry.info.topicId
                    + " and (imid >= " + entry.info.fromImId
                    + " and date >= " + entry.info.fromDate + ")" +
                    " and date < " + entry.messages.get(0).getDate();
        } else {
            where = "accountid = " + BaseApplication.getInstance().getUserId()
                    + " and imgroupid =0"
                    + " and (toacccountid =" + entry.info.peerAccountId
                    + " or fromaccountid = " + entry.info.peerAccountId + ")" +
                    " and (imid >= " + entry.info.fromImId
                    + " and date >= " + entry.info.fromDate + ")" +
                    " and date < " + entry.messages.get(0).getDate();
        }

        // Rows come back newest first and each is inserted at index 0, so they land oldest first
        // ahead of the cache; sortMessages then orders the whole list and rewrites expired batch
        // messages.
        String orderBy = "date desc";
        Cursor c = context.getContentResolver().query(ImDbUri.getImUri(context), null,
                where, null, orderBy);
        if (c != null && c.moveToFirst() && c.getCount() != 0) {
            do {
                IMForDisplay item = new IMForDisplay(c);
                entry.messages.add(0, item);
            } while (c.moveToNext());
            c.close();
            sortMessages(entry, entry.messages);
        } else {
            if (c != null) c.close();
        }

    }

    /**
     * 从本地数据库加载会话最新的 limit 条消息，并将会话条目放入缓存。
     *
     * @return 2 = 查询到消息，1 = 未查询到消息
     */
    private int loadFromDb(Context context, SessionInfo info, int offset, int limit) {
        // getOrCreateSession stores the entry in the map before the query runs, so other callers
        // can already see it, possibly empty, while rows are being read.
        String key = keyOf(info);
        SessionEntry entry = getOrCreateSession(key);
        long beforeDate = info.beforeDate;
        // A beforeDate of 0 means no upper bound; Long.MAX_VALUE makes the "date <" clause match
        // every row.
        if (beforeDate == 0) {
            beforeDate = Long.MAX_VALUE;
        }
        String where;
        if (info.imGroupId > 0) {
            where = "accountid = " + BaseApplication.getInstance().getUserId()
                    + " and imgroupid = " + info.imGroupId
                    + " and topic_id = " + info.topicId
                    + " and date < " + beforeDate;
        } else {
            where = "accountid = " + BaseApplication.getInstance().getUserId()
                    + " and imgroupid =0"
                    + " and (toacccountid =" + info.peerAccountId
                    + " or fromaccountid = " + info.peerAccountId + ")"
                    + " and date < " + beforeDate;
        }
        // The offset and limit ride in the order clause. For example, offset 0 and limit 50 give
        // "date desc limit 0,50", which is the newest 50 rows.
        String orderBy = "date desc limit " + offset + "," + limit;
        Cursor c = context.getContentResolver().query(ImDbUri.getImUri(context), null,
                where, null, orderBy);
        // Each row is inserted at index 0 in front of whatever the entry already holds, and
        // sortMessages then restores date order; with an offset (reloadFromDb) the new rows join
        // the cached ones.
        synchronized (sessionCache) {
            if (c != null && c.moveToFirst() && c.getCount() != 0) {
                do {
                    IMForDisplay item = new IMForDisplay(c);
                    entry.messages.add(0, item);
                } while (c.moveToNext());
                c.close();
                sortMessages(entry, entry.messages);
                // Both outcomes bind info to the entry and store it under the key again; only the
                // return value differs, 2 when rows were found and 1 when none were.
                bindSession(entry, info);
                sessionCache.put(key, entry);
                return 2;
            }
            if (c != null) c.close();
            bindSession(entry, info);
            sessionCache.put(key, entry);
            return 1;
        }
    }

    /**
     * 会话缓存条目，封装一个会话下的全部消息列表和会话元数据。
     */
    /**
     * The upper date bound that covers the entry's messages: just after its newest one (0, no
     * bound, for an empty entry).
     */
    public long getDateSpan(SessionEntry entry) {
        // Scans every message instead of reading the last one, so the result does not depend on
        // sort order. Example: dates 1000, 1500 and 1200 give 1501.
        long newest = 0;
        if (entry != null) {
            for (IMForDisplay im : entry.messages) {
                newest = Math.max(newest, im.getDate());
            }
        }
        return newest == 0 ? 0 : newest + 1;
    }

    /**
     * Per-conversation cache slot: info stays null until bindSession or SessionInfo.obtain sets
     * it, and messages is put back into date order by sortMessages after each bulk change.
     */
    public class SessionEntry {
        /**
         * 会话元数据
         */
        SessionInfo info;
        /**
         * 会话消息列表（按日期升序排列）
         */
        ArrayList<IMForDisplay> messages = new ArrayList<>();

        public SessionInfo getInfo() {
            return info;
        }
    }

    /**
     * 会话元数据，记录会话标识、最大消息ID、未读数、加载标记等。
     * <p>
     * 每个会话通过 accountId（单聊）或 imGroupId + topicId（群聊）唯一标识。
     */
    public static class SessionInfo {
        /**
         * 当前会话中已知的最大消息 ID
         */
        public long maxImId;
        /**
         * 未读消息数
         */
        public int unreadCount;
        /**
         * 对方账号 ID（单聊时使用）
         */
        public long peerAccountId;
        /**
         * 群 ID（群聊时使用，0 表示单聊）
         */
        public long imGroupId;
        /**
         * 话题 ID
         */
        public long topicId;
        /**
         * 隐私类型
         */
        public int privacy;
        /**
         * 扩展标志
         */
        public int extraFlag;
        /**
         * 跳转目标消息 ID
         */
        public long fromImId;
        /**
         * 跳转目标消息日期
         */
        public long fromDate;
        /**
         * 本地数据库查询的日期上限（0 表示不限）
         */
        public long beforeDate;
        /**
         * 会话是否已开始加载（由 loadSession 置位，clearPending 清除）
         */
        public boolean pendingLoad = false;

        /**
         * 获取或创建会话元数据。
         * <p>
         * 若会话已存在则复用，否则新建一个 SessionInfo 并绑定到缓存条目中。
         *
         * @param peerAccountId 对方账号 ID
         * @param imGroupId     群 ID（0 表示单聊）
         * @param topicId       话题 ID
         */
        public static SessionInfo obtain(long peerAccountId, long imGroupId,
                                         long topicId) {
            // Returns the live info of a cached entry, so changes such as pendingLoad reach the
            // cache. With no cached entry, the new info is detached and nothing is put in the map.
            String key = MessageCache.getInstance().buildKey(peerAccountId,
                    imGroupId, topicId);
            SessionEntry entry = MessageCache.getInstance().peekSession(key);
            if (entry != null && entry.info != null) {
                return entry.info;
            }
            SessionInfo info = new SessionInfo();
            info.peerAccountId = peerAccountId;
            info.imGroupId = imGroupId;
            info.topicId = topicId;
            // An entry that exists but has no info yet gets the new one attached, so later obtain
            // calls return the same object.
            if (entry != null) {
                entry.info = info;
            }
            return info;
        }

        /**
         * 更新最大已知消息 ID，仅当新值大于当前值时更新。
         */
        public void updateMaxImId(long imId) {
            // Example: with maxImId 500, an update of 480 keeps 500 and an update of 520 sets 520.
            if (imId > maxImId) {
                maxImId = imId;
            }
        }

    }

    /**
     * 数据加载回调接口，用于异步加载完成后返回 UI。
     */
    public interface LoadCallback {
        /**
         * 加载完成回调
         *
         * @param messages 加载到的消息列表
         * @param args     可选额外参数（如加载更多数量）
         */
        void onLoaded(ArrayList<IMForDisplay> messages, int... args);

        /**
         * 加载失败回调
         *
         * @param msg 错误信息
         */
        void onError(String msg);
    }

    /**
     * 扩展加载回调，增加通知是否有缓存数据的方法。
     */
    public interface HasDataCallback extends LoadCallback {
        /**
         * 通知是否存在缓存数据
         */
        public void onHasData(boolean hasData);
    }

    /**
     * 拉取比当前缓存更早的历史消息（远程 API 请求）。
     * <p>
     * 根据 {@link #decideLoadMode} 的结果决定加载模式：
     * <ul>
     *   <li>mode=1：从跳转目标 imId 拉取，不限条数</li>
     *   <li>mode=2：缓存为空，拉取 21 条</li>
     *   <li>mode=3：跳转目标晚于缓存，不限条数</li>
     *   <li>其余：按 limit 拉取</li>
     * </ul>
     *
     * @param entry    会话缓存条目
     * @param limit    每次加载的条数
     * @param callback 加载完成回调
     */
    private void loadMore(final SessionEntry entry, int limit,
                          final LoadCallback callback) {
        // Starts from the smaller of the known maximum imId and the newest valid cached imId.
        // Example: maxImId 300 with a newest cached imId of 280 gives 280; an empty cache makes
        // getLastImId 0, so imId is 0 whenever maxImId is not negative.
        long imId = Math.min(entry.info.maxImId, getLastImId(entry));
        boolean isGroup = entry.info.imGroupId > 0;
        // Remote loading applies only to group sessions whose privacy is not 6, 7 or 8; any other
        // session just gets the current list with a count of 0.
        boolean needLoadRemote = entry.info.privacy != 6
                && entry.info.privacy != 7
                && entry.info.privacy != 8 && entry.info.imGroupId > 0;
        // decideLoadMode can also insert database rows into entry.messages as a side effect before
        // the request parameters are chosen.
        int mode = decideLoadMode(entry);
        int loadMode = 0;
        if (needLoadRemote) {
            if (mode == 1) {
                // 从跳转目标开始拉取全部
                loadMode = 1;
                imId = entry.info.fromImId;
                limit = Integer.MAX_VALUE;
            } else if (mode == 2) {
                loadMode = 2;
                limit = 21;
            } else {
                loadMode = 1;
                if (mode == 3) {
                    // 不限条数
                    limit = Integer.MAX_VALUE;
                }
            }
            // 从远端拉取
            RoomApi.getChatList(isGroup ? 1 : 0, entry.info.peerAccountId,
                    entry.info.imGroupId, entry.info.topicId, imId, loadMode, limit,
                    new LoadOlderCallback(this, callback, entry));
        } else {
            if (callback != null) {
                callback.onLoaded(entry.messages, 0);
            }
        }
    }

    /**
     * 从远端拉取到的消息列表中，剔除本地缓存中已存在的消息，防止重复显示。
     *
     * @param entry 会话缓存条目
     * @param list  待去重的远端消息列表
     */
    void removeDuplicates(SessionEntry entry, ArrayList<IMForDisplay> list) {
        // Compares each remote message by imId against every cached one. After a removal, i steps
        // back so the element shifted into slot i is checked too. Example: list [5, 6, 7] with 6
        // cached becomes [5, 7]. Repeats within the list itself are kept.
        for (int i = 0; i < list.size(); i++) {
            IM im = list.get(i);
            for (int j = 0; j < entry.messages.size(); j++) {
                if (im.getImId() == entry.messages.get(j).getImId()) {
                    list.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * 消息列表去重添加：仅在 listValueImid 列表中不存在相同 imId 的消息时才追加。
     *
     * @param target       待添加的目标消息
     * @param listValueImid 已存在的消息列表
     */
    private void addIfAbsent(IMForDisplay target,
                             ArrayList<IMForDisplay> listValueImid) {
        // A null target or list does nothing. Messages with imId 0 or less skip the duplicate
        // check and are appended every time.
        if (listValueImid != null && target != null) {
            if (target.getImId() > 0) {
                for (int i = 0; i < listValueImid.size(); i++) {
                    if (listValueImid.get(i).getImId() == target.getImId()) {
                        return;
                    }
                }
            }
            listValueImid.add(target);
        }
    }

    /**
     * 按日期升序排列消息列表。
     * <p>
     * 同时调用 {@link #recycleExpired} 将需要回收的群发消息替换为「群发消息已回收」的占位消息。
     *
     * @param entry    会话缓存条目
     * @param messages 待排序的消息列表
     */
    final void sortMessages(SessionEntry entry,
                            ArrayList<IMForDisplay> messages) {
        // 按时间排序的比较器
        if (comparator == null) {
            // Orders by date only; Collections.sort is stable, so messages with equal dates keep
            // their previous relative order.
            comparator = new Comparator<IMForDisplay>() {

                @Override
                public int compare(IMForDisplay left, IMForDisplay right) {
                    if (left.getDate() > right.getDate()) {
                        return 1;
                    } else if (left.getDate() < right.getDate()) {
                        return -1;
                    }
                    return 0;
                }
            };
        }
        Collections.sort(messages, comparator);
        // recycleExpired runs after every sort, so each bulk load also rewrites expired batch
        // messages in one-to-one sessions.
        recycleExpired(entry);
    }

    /**
     * 收到新消息时触发数据插入和通知。
     * <p>
     * 根据会话隐私类型、群聊/单聊、未读数等条件判断：
     * - 是否写入本地数据库
     * - 是否提醒
     * 若会话缓存存在则同步追加消息到内存列表并按需重排序。
     *
     * @param message 新消息对象（必须包含完整的会话信息）
     */
    public void onNewMessage(final IMForDisplay message) {
        // The whole method holds the sessionCache lock, including the hand-off to
        // insertDisplayAsync and the EventBus post.
        synchronized (sessionCache) {
            if (message == null) {
                return;
            }
            if (cacheAccountId == 0) {
                // 当前本地无登陆/登陆信息失败
                return;
            }
            long imGroupId = message.getImGroupId();
            long topicId = message.getTopicId();
            // rids is the other party: the recipient for the user's own messages and the sender
            // otherwise. For group messages buildKey ignores it, but it is still sent in the
            // refresh Intent.
            long rids = 0;
            int privacy = message.getPrivacy();
            if (message.getFromAccount() == BaseApplication.getInstance()
                    .getUserId()) {
                // 自己发的
                rids = message.getToAccount();
            } else {
                rids = message.getFromAccount();
            }
            String key = buildKey(rids, imGroupId, topicId);
            SessionEntry entry = peekSession(key);

            boolean insert = false;
            boolean needRemind = false; // 是否提醒
            // With no cached session, the message is stored only for privacy 6, 7 or 8 or for
            // one-to-one chats, and it remains a candidate for a reminder.
            if (entry == null) {
                // 会话尚未缓存
                insert = (privacy == 6 || privacy == 7 || privacy == 8 || imGroupId == 0);
                needRemind = true;
            } else {
                needRemind = true; // 是否提醒
                ArrayList<IMForDisplay> listValueImid = entry.messages;
                // dateFlag stays true unless the message is strictly later than the last cached
                // one; a message that is already the newest skips the re-sort.
                boolean dateFlag = true;
                if (!listValueImid.isEmpty()) {
                    IMForDisplay lastObj = listValueImid.get(listValueImid
                            .size() - 1); // 最后一条数据
                    if (lastObj.getDate() < message.getDate()) {
                        // 当前消息比缓存里的末尾date还大
                        dateFlag = false;
                    }
                }
                // In group sessions whose privacy is not 6, pending unread messages or a load not
                // yet started mean only unreadCount grows, and nothing is cached or stored. A
                // reminder is then kept only when pendingLoad is false.
                if (entry.info.privacy != 6 && imGroupId != 0) {
                    if (entry.info.unreadCount > 0 ||
                            !entry.info.pendingLoad) {
                        // 群消息：不进缓存也不入库，只累加未读数
                        needRemind = !entry.info.pendingLoad;
                        entry.info.unreadCount++;
                        insert = false;
                    } else {
                        // 存进缓存
                        addIfAbsent(message, listValueImid);
                        entry.info.updateMaxImId(message.getImId());
                        insert = true;
                        needRemind = true;
                    }
                } else {
                    // One-to-one sessions and privacy-6 groups always store the message and cache
                    // it unless its positive imId is already present.
                    addIfAbsent(message, listValueImid);
                    insert = true;
                }

                if (dateFlag) {
                    // 当前消息不晚于缓存末尾，重新排序
                    sortMessages(entry, listValueImid);
                }
            }
            // A batchJson whose notifiFlag is not 1 turns the reminder off. A missing batchJson
            // leaves the earlier decision, and a parse error is only printed.
            String extJson = message.getExtJson();
            try {
                JSONObject batchJson = JsonUtil.getJsonObject(extJson,
                        "batchJson", JSONObject.class);
                if (batchJson != null) {
                    needRemind = needRemind && batchJson.optInt("notifiFlag") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setInsertToDb(insert);
            // History messages are never reminded, whatever was decided above.
            message.setNeedRemind(needRemind && !message.isHistoryMsg());
            // Saving and the extension JSON dispatch are handed to insertDisplayAsync; the refresh
            // Intent below is posted whether or not the message entered the cache.
            insertDisplayAsync(message);
            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", imGroupId);
            intent.putExtra("topicId", topicId);
            intent.putExtra("rids", rids);
            intent.putExtra("privacy", privacy);
            EventBus.getDefault().post(intent);
        }
    }

    /**
     * 加载指定会话的数据，先检查缓存，再决定是否访问数据库或远程接口。
     * <p>
     * 流程：检查缓存 → 缓存为空时从本地数据库加载初始消息 → 追加远端消息。
     *
     * @param info     会话元数据（包含未读数、跳转目标等）
     * @param callback 数据回调
     */
    public void loadSession(final SessionInfo info,
                            final LoadCallback callback) {
        // pendingLoad is set before the background work starts; onNewMessage and addNewMessage
        // read it, together with unreadCount, to decide whether a group message enters the cached
        // list.
        info.pendingLoad = true;
        Context context = BaseApplication.getInstance();
        // arr[0] is compared with the values the Task below returns: 2 when the entry already had
        // messages or the database returned rows, 1 when the database had none.
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... arr) {
                String key = keyOf(info);
                // getOrCreateSession never returns null here, so a HasDataCallback is told whether
                // the entry currently holds messages.
                SessionEntry entry = getOrCreateSession(key);
                if (entry != null && callback instanceof HasDataCallback) {
                    ((HasDataCallback) callback)
                            .onHasData(!entry.messages.isEmpty());
                }

                // A group with privacy other than 6 and nothing found locally first fetches up to
                // 50 newer messages. The caller gets the whole cached list on success or failure,
                // but the jump target is cleared and the positioned refresh posted only on
                // success.
                if (arr[0] == 1 && info.privacy != 6 && info.imGroupId > 0) {
                    loadNewer(entry, 50, new LoadCallback() {
                        @Override
                        public void onLoaded(ArrayList<IMForDisplay> messages,
                                             int... args) {
                            if (callback != null) {
                                callback.onLoaded(entry.messages);
                            }
                            Intent intent = new Intent(
                                    "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                            intent.putExtra("homeId", info.imGroupId);
                            intent.putExtra("rids", info.peerAccountId);
                            intent.putExtra("topicId", info.topicId);
                            intent.putExtra("locateFirstUnreadIm", true);
                            intent.putExtra("disableAutoSelection",
                                    info.fromImId > 0 || info.fromDate > 0);
                            EventBus.getDefault().post(intent);
                            info.fromImId = 0;
                            info.fromDate = 0;
                        }

                        @Override
                        public void onError(String msg) {
                            if (callback != null) {
                                callback.onLoaded(entry.messages);
                            }
                        }
                    });
                    return;
                }
                boolean needCommunicateCallback = false;
                // 没有未读和跳转目标时，先用缓存中的消息通知ui

                needCommunicateCallback = (arr[0] == 2 && info.privacy != 6 && info.imGroupId > 0);
                needCommunicateCallback = needCommunicateCallback
                        || info.unreadCount > 0 || info.fromImId > 0
                        || info.fromDate > 0;

                if (!needCommunicateCallback) {
                    if (callback != null) {
                        callback.onLoaded(entry.messages);
                    } else {
                        Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                        intent.putExtra("homeId", info.imGroupId);
                        intent.putExtra("topicId", info.topicId);
                        intent.putExtra("rids", info.peerAccountId);
                        EventBus.getDefault().post(intent);

                    }

                }

                // loadMore runs in every remaining case with limit 10. Its onLoaded posts a
                // refresh carrying loadMoreCount and clears the jump target every time, and calls
                // callback there only when it was not already called above.
                final boolean notification = needCommunicateCallback;
                // 再从远端加载更多
                loadMore(entry, 10, new LoadCallback() {
                    @Override
                    public void onLoaded(ArrayList<IMForDisplay> messages,
                                         int... args) {
                        if (notification) {
                            if (callback != null) {
                                callback.onLoaded(entry.messages);
                            }
                        }
                        Intent intent = new Intent(
                                "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                        intent.putExtra("homeId", info.imGroupId);
                        intent.putExtra("rids", info.peerAccountId);
                        intent.putExtra("topicId", info.topicId);
                        intent.putExtra("loadMoreCount", args[0]);
                        intent.putExtra("locateFirstUnreadIm", true);
                        intent.putExtra("disableAutoSelection",
                                info.fromImId > 0 || info.fromDate > 0);
                        org.greenrobot.eventbus.EventBus.getDefault()
                                .post(intent);

                        info.fromImId = 0;
                        info.fromDate = 0;
                    }

                    @Override
                    public void onError(String msg) {
                        if (notification) {
                            if (callback != null) {
                                callback.onLoaded(entry.messages);
                            }
                        }
                    }
                });
            }
        }).addTask(new Task() {

            @Override
            public int run() {
                // Background step: a session that already holds messages is only rebound to info,
                // and otherwise loadFromDb reads the newest 50 rows.
                String key = keyOf(info);
                SessionEntry entry = peekSession(key);
                if (entry != null && !entry.messages.isEmpty()) {
                    // 缓存中已有消息，直接返回
                    bindSession(entry, info);
                    return 2;
                }
                return loadFromDb(context, info, 0, 50);
            }
        }).executeOn(IntAsyncTask.executor).start();
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * 从缓存中最早的消息 ID 起向远端请求消息。
     * <p>
     * 通过 {@link LoadAroundCallback} 处理远端响应结果，
     * 最终由 {@link NotifyAroundTask} 通知 UI 刷新。
     *
     * @param entry    会话缓存条目
     * @param limit    加载的条数
     * @param callback 加载完成回调
     */
    public void loadAround(final SessionEntry entry, final int limit,
                           final LoadCallback callback) {
        // A missing entry or info is reported as an error, and no request is made.
        if (entry == null || entry.info == null) {
            if (callback != null) {
                callback.onError("数据异常");
            }
            return;
        }
        // Requests from the oldest valid cached imId with mode 0; an empty list sends imId 0.
        long imId = getFirstImId(entry);
        boolean isGroup = entry.info.imGroupId > 0;
        RoomApi.getChatList(isGroup ? 1 : 0, entry.info.peerAccountId,
                entry.info.imGroupId, entry.info.topicId, imId, 0, limit,
                new LoadAroundCallback(this, callback, entry));
    }

    /**
     * 加载比当前缓存更新的消息。
     * <p>
     * 从缓存的最大 ID 开始往后拉取；存在需要定位的跳转目标时，从目标 ID 起不限条数拉取。
     * 拉取结果通过 {@link LoadNewerCallback} 交由 {@link ParseNewerTask} 解析，
     * 最终由 {@link NotifyNewerTask} 通知 UI。
     *
     * @param entry    会话缓存条目
     * @param limit    每次加载的条数
     * @param callback 加载完成回调
     */
    public void loadNewer(final SessionEntry entry, int limit,
                          final LoadCallback callback) {
        // Starts just past the highest known imId. Example: maxImId 500 requests from 501, and
        // maxImId 0 is sent as 0.
        long imId = entry.info.maxImId > 0 ? entry.info.maxImId + 1 : entry.info.maxImId;
        boolean isGroup = entry.info.imGroupId > 0;
        int mode = 0;
        // Any nonzero decideLoadMode result switches to mode 1 with no limit, starting one below
        // the target. Example: fromImId 300 requests from 299. decideLoadMode may also have filled
        // database rows into the list.
        if (decideLoadMode(entry) != 0) {
            // 需要定位跳转目标时，从目标 imId 起拉取全部
            imId = entry.info.fromImId - 1;
            limit = Integer.MAX_VALUE;
            mode = 1;
        }
        RoomApi.getChatList(isGroup ? 1 : 0, entry.info.peerAccountId,
                entry.info.imGroupId, entry.info.topicId, imId, mode,
                limit, new LoadNewerCallback(this, callback, entry));
    }

    /**
     * 加载历史消息。
     *
     * @param info     会话元数据
     * @param limit    每次加载的条数
     * @param callback 加载完成回调
     */
    public void loadOlder(SessionInfo info, int limit, LoadCallback callback) {
        // Only a session already in the map can load older messages; otherwise callback receives
        // an error.
        String key = keyOf(info);
        SessionEntry entry = peekSession(key);
        if (entry == null) {
            if (callback != null) {
                callback.onError("数据异常");
            }
            return;
        }
        loadMore(entry, limit, callback);
    }

    /**
     * 从本地数据库重新加载消息数据（不访问远程接口）。
     * <p>
     * 通过 {@link #loadFromDb} 查询本地数据库。
     *
     * @param entry    会话缓存条目
     * @param limit    每次加载的条数
     * @param callback 加载完成回调
     */
    public void reloadFromDb(final SessionEntry entry, final int limit, final LoadCallback callback) {
        // size is read on the calling thread and used as the query offset, so the query skips as
        // many newest rows as the cache holds. Example: 50 cached and limit 20 read the 51st to
        // 70th newest rows.
        final int size = entry.messages.size();
        Context context = BaseApplication.getInstance();
        IntAsyncTask.builder(new IntArrayTask() {
            @Override
            public void deliver(int... arr) {
                // deliver reports the whole cached list whether the query found rows or not.
                final String key = keyOf(entry.info);
                final SessionEntry entryFinal = getOrCreateSession(key);
                if (entryFinal != null && callback instanceof HasDataCallback) {
                    ((HasDataCallback) callback).onHasData(
                            !entryFinal.messages.isEmpty());
                }
                if (callback != null) {
                    callback.onLoaded(entryFinal.messages);
                } else {
                    Intent intent = new Intent(
                            "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                    intent.putExtra("homeId", entryFinal.info.imGroupId);
                    intent.putExtra("topicId", entryFinal.info.topicId);
                    intent.putExtra("rids", entryFinal.info.peerAccountId);
                    org.greenrobot.eventbus.EventBus.getDefault().post(intent);
                }
            }
        }).addTask(new Task() {
            @Override
            public int run() {
                // loadFromDb rebinds entry.info and adds the rows past the cached count to
                // whatever is already cached.
                return loadFromDb(context, entry.info, size, limit);
            }
        }).start();
    }

    /**
     * 通过 im_id 异步更新消息数据（使用后台线程执行）。
     */
    public void replaceByImIdAsync(final long imId, final long peerAccountId,
                                   final long imGroupId, final long topicId) {
        if (imId <= 0)
            return;
        // The builder gets null, so nothing is delivered back; only the Task runs.
        IntAsyncTask.builder(null).addTask(new Task() {
            @Override
            public int run() {
                MessageCache.this.replaceByImId(imId, peerAccountId, imGroupId,
                        topicId);
                return 0;
            }
        }).executeOn(IntAsyncTask.executor).start();
    }

    /**
     * 通过 db id 异步更新消息数据。
     */
    public void replaceByIdAsync(final long id, final long peerAccountId,
                                 final long imGroupId, final long topicId) {
        if (id <= 0)
            return;
        IntAsyncTask.builder(null).addTask(new Task() {
            @Override
            public int run() {
                MessageCache.this.replaceById(id, peerAccountId, imGroupId,
                        topicId);
                return 0;
            }
        }).executeOn(IntAsyncTask.executor).start();
    }

    /**
     * 通过 im_id 从数据库重新查询单条消息并替换到缓存中。
     */
    public void replaceByImId(long imId, long peerAccountId, long imGroupId,
                              long topicId) {
        // Non-positive imIds are ignored.
        if (imId <= 0)
            return;
        Context context = BaseApplication.getInstance();
        String where = "accountid = " + BaseApplication.getInstance().getUserId()
                + " and imid = " + imId;
        Cursor cursor = context.getContentResolver().query(ImDbUri.getImUri(context), null, where, null, null);
        // The row is read and the cursor closed before the cache lock is taken.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
            IMForDisplay newMsg = new IMForDisplay(cursor);
            cursor.close();
            // Only the session given by the key is searched. The first message with this imId is
            // replaced and one refresh posted; if none matches, nothing is posted.
            String key = buildKey(peerAccountId, imGroupId, topicId);
            synchronized (sessionCache) {
                SessionEntry entry = sessionCache.get(key);
                if (entry != null) {
                    for (int i = 0; i < entry.messages.size(); i++) {
                        if (entry.messages.get(i).getImId() == imId) {
                            entry.messages.set(i, newMsg);
                            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                            intent.putExtra("homeId", imGroupId);
                            intent.putExtra("topicId", topicId);
                            intent.putExtra("rids", peerAccountId);
                            EventBus.getDefault().post(intent);
                            return;
                        }
                    }
                }
                return;
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 通过 db id 从数据库重新查询单条消息并替换到缓存中。
     */
    public void replaceById(long id, long peerAccountId, long imGroupId,
                            long topicId) {
        // Non-positive ids are ignored.
        if (id <= 0)
            return;
        Context context = BaseApplication.getInstance();
        String where = "accountid = " + BaseApplication.getInstance().getUserId()
                + " and _id = " + id;
        Cursor cursor = context.getContentResolver().query(ImDbUri.getImUri(context), null, where, null, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() != 0) {
            IMForDisplay newMsg = new IMForDisplay(cursor);
            cursor.close();
            // Matches on the database id (getId), not imId; only the first match in the keyed
            // session is replaced and refreshed.
            String key = buildKey(peerAccountId, imGroupId, topicId);
            synchronized (sessionCache) {
                SessionEntry entry = sessionCache.get(key);
                if (entry != null) {
                    for (int i = 0; i < entry.messages.size(); i++) {
                        if (entry.messages.get(i).getId() == id) {
                            entry.messages.set(i, newMsg);
                            Intent intent = new Intent("IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                            intent.putExtra("homeId", imGroupId);
                            intent.putExtra("topicId", topicId);
                            intent.putExtra("rids", peerAccountId);
                            EventBus.getDefault().post(intent);
                            return;
                        }
                    }
                }
                return;
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 发送会话数据刷新通知，触发列表重新渲染。
     */
    public void notifyRefresh(long imGroupId, long refreshSingleChatUid) {
        // Unlike the other refresh posts, no topicId extra is set here.
        Intent intent = new Intent(
                "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
        intent.putExtra("homeId", imGroupId);
        intent.putExtra("rids", refreshSingleChatUid);
        org.greenrobot.eventbus.EventBus.getDefault().post(intent);

    }

    /**
     * 回收缓存中需要回收的群发消息（仅单聊会话）。
     * <p>
     * 将其替换为「该条群发消息已经过期回收」的占位消息；
     * 若连续多条需要回收，合并为一条提示：「回收了N条已经过期的群发消息」。
     *
     * @param entry 会话缓存条目
     */
    public void recycleExpired(SessionEntry entry) {
        // Group sessions are skipped, and an entry whose info is null is handled as one-to-one.
        if (entry == null || (entry.info != null && entry.info.imGroupId > 0)) {
            // 只针对单聊数据
            return;
        }
        for (int i = 0; i < entry.messages.size(); i++) {
            IM obj = entry.messages.get(i);
            if (obj.needRecycleBatchIM()) {
                // The placeholder takes type 99 and keeps the first expired message's imId and
                // date, so it holds that message's sorted position.
                IMForDisplay newObj = new IMForDisplay();
                newObj.setType(99);
                newObj.setImId(obj.getImId());
                newObj.setDate(obj.getDate());
                // An expired message in the last slot is replaced in place, the page refresh
                // Intent is posted, and the scan stops there.
                if (i == entry.messages.size() - 1) {
                    newObj.setMsg("该条群发消息已经过期回收");
                    entry.messages.remove(i);
                    entry.messages.add(newObj);
                    org.greenrobot.eventbus.EventBus.getDefault()
                            .post(new Intent(
                                    "NotificationMultiFragment_INTENT_ACTION_REFRESH_PAGE"));
                    return;
                }

                // Following expired messages are removed one at a time. Each removal shifts the
                // next message into slot j, and the j-- and j++ cancel, so j stays put. Example:
                // four expired messages in a row starting at i give count 4 and a single
                // placeholder.
                int j = i + 1;
                int count = 1;

                while (j < entry.messages.size()
                        && entry.messages.get(j).needRecycleBatchIM()) {
                    count++;
                    entry.messages.remove(j);
                    j--;
                    j++;
                }

                String msg = "该条群发消息已经过期回收";
                if (count != 1) {
                    msg = "回收了" + count + "条已经过期的群发消息";
                }
                newObj.setMsg(msg);
                entry.messages.remove(i);
                entry.messages.add(i, newObj);
                // A merged placeholder that ends up last also triggers the page refresh, and the
                // scan then continues.
                if (i == entry.messages.size() - 1) {
                    org.greenrobot.eventbus.EventBus.getDefault()
                            .post(new Intent(
                                    "NotificationMultiFragment_INTENT_ACTION_REFRESH_PAGE"));
                }
            }
        }

    }

    /**
     * 将新消息添加到会话缓存，并通知 UI 刷新并滚动到底部。
     * <p>
     * 与 {@link #onNewMessage} 的区别：不写入数据库，也不处理提醒。
     */
    public void addNewMessage(IMForDisplay message) {
        synchronized (sessionCache) {

            IMForDisplay imForDisplay = message;
            if (imForDisplay == null) {
                return;
            }
            if (cacheAccountId == 0) {
                // 当前本地无登陆/登陆信息失败
                return;
            }
            long rids = 0;
            long imGroupId = imForDisplay.getImGroupId();
            long topicId = imForDisplay.getTopicId();
            if (imForDisplay.getFromAccount() == BaseApplication.getInstance()
                    .getUserId()) {
                // 自己发的
                rids = imForDisplay.getToAccount();
            } else {
                rids = imForDisplay.getFromAccount();
            }
            String key = buildKey(rids, imGroupId, topicId);
            SessionEntry entry = peekSession(key);
            if (entry != null) {
                // maxImId rises even when the message is not added to the list.
                entry.info.updateMaxImId(imForDisplay.getImId());
                // 把新来的消息加入缓存
                ArrayList<IMForDisplay> listValueImid = entry.messages;

                boolean dateFlag = true;
                if (!listValueImid.isEmpty()) {
                    IMForDisplay lastObj = listValueImid.get(listValueImid
                            .size() - 1); // 最后一条数据
                    if (lastObj.getDate() < imForDisplay.getDate()) {
                        // 当前消息比缓存里的末尾date还大
                        dateFlag = false;
                    }
                }
                // Groups whose privacy is not 6 take the message only while nothing is unread and
                // a load has started. Other sessions always append it, without a duplicate check.
                if (entry.info.privacy != 6 && imGroupId != 0) {
                    if (entry.info.unreadCount <= 0 &&
                            entry.info.pendingLoad) {
                        // 群消息
                        listValueImid.add(imForDisplay);
                    }
                } else {
                    listValueImid.add(imForDisplay);
                }
                if (dateFlag) {
                    // 当前消息不晚于缓存末尾，重新排序
                    sortMessages(entry, listValueImid);
                }
            }
            // The refresh is posted even when no session is cached, and it asks the UI to jump to
            // the bottom.
            Intent intent = new Intent(
                    "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", imGroupId);
            intent.putExtra("topicId", topicId);
            intent.putExtra("rids", rids);
            intent.putExtra("forceGoBottom", true);
            org.greenrobot.eventbus.EventBus.getDefault().post(intent);

        }
    }

    public void setLocked(boolean lock) {
        this.locked = lock;
        // Each call with true posts a Runnable that sets locked to false 5000 ms later on the
        // application's handler.
        if (lock) {
            // 5 秒后自动解锁
            BaseApplication.getInstance().getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            locked = false;
                        }
                    }, 1000 * 5);
        }
    }

    /**
     * 以指定消息的日期为基准，依次递增调整其后消息的日期以保持排序正确。
     *
     * @param startObj 用作基准的消息对象
     */
    public void reorderAfter(IM startObj) {
        synchronized (sessionCache) {
            long imGroupId = startObj.getImGroupId();
            long topicId = startObj.getTopicId();
            long rids = 0;
            if (startObj.getFromAccount() == BaseApplication.getInstance()
                    .getUserId()) {
                // 自己发的
                rids = startObj.getToAccount();
            } else {
                rids = startObj.getFromAccount();
            }
            String key = buildKey(rids, imGroupId, topicId);
            SessionEntry entry = peekSession(key);
            if (entry != null && entry.messages != null) {

                // Searches from the end for the last message with the same imId; an unknown
                // message changes nothing and posts nothing.
                int index = -1;
                for (int i = entry.messages.size() - 1; i >= 0; i--) {
                    if (entry.messages.get(i).getImId() == startObj.getImId()) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    return;
                }
                // Example: a start date of 1000 with two later messages sets their dates to 1001
                // and 1002, whatever they were before; no re-sort follows.
                long currentDate = startObj.getDate();
                for (int i = index + 1; i < entry.messages.size(); i++) {
                    IM im = entry.messages.get(i);
                    currentDate++;
                    im.setDate(currentDate);
                }
                Intent intent = new Intent(
                        "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                intent.putExtra("homeId", imGroupId);
                intent.putExtra("topicId", topicId);
                intent.putExtra("rids", rids);
                org.greenrobot.eventbus.EventBus.getDefault().post(intent);
            }
        }
    }

    /**
     * 用该消息的 ID 更新会话缓存中的最大消息 ID。
     */
    public void markRead(IM message) {
        synchronized (sessionCache) {
            IM imForDisplay = message;
            if (imForDisplay == null) {
                return;
            }
            if (cacheAccountId == 0) {
                // 当前本地无登陆/登陆信息失败
                return;
            }
            long rids = 0;
            long imGroupId = imForDisplay.getImGroupId();
            long topicId = imForDisplay.getTopicId();
            if (imForDisplay.getFromAccount() == BaseApplication.getInstance()
                    .getUserId()) {
                // 自己发的
                rids = imForDisplay.getToAccount();
            } else {
                rids = imForDisplay.getFromAccount();
            }
            String key = buildKey(rids, imGroupId, topicId);
            SessionEntry entry = peekSession(key);
            if (entry != null) {
                // Only raises maxImId; the list and unreadCount are left as they are.
                entry.info.updateMaxImId(imForDisplay.getImId());
            }
        }
    }

    /**
     * 缓存消息附带的扩展 JSON 数据（按 Im ID 索引），
     * 消息入库后由 {@link #sendCachedJson} 分发。
     */
    public void cacheExtJson(long imId, JSONObject extJson) {
        // A second JSON for the same imId replaces the first.
        synchronized (extJsonCache) {
            extJsonCache.put(imId, extJson);
        }
    }

    /*=====================================工具=========================================*/

    /**
     * 构建会话缓存 Key。
     * <p>
     * 格式规则：
     * <ul>
     * <li>单聊：{@code person_{accountId}}</li>
     * <li>群聊：{@code home_{imGroupId}_{topicId}}</li>
     * <li>topicId 小于 0 时：{@code home_{imGroupId}} 或 {@code person_{accountId}}</li>
     * </ul>
     */
    public String buildKey(long accountId, long imGroupId, long topicId) {
        // Example: buildKey(42, 0, 0) gives person_42, buildKey(0, 7, 3) gives home_7_3, and
        // buildKey(0, 7, -1) gives home_7. accountId is ignored for groups.
        String key = accountId + "";
        if (imGroupId > 0) {
            key = "home_" + imGroupId + "_" + topicId;
        } else {
            key = "person_" + key;
        }
        if (topicId < 0) {
            return imGroupId > 0 ? "home_" + imGroupId : "person_" + accountId;
        }
        return key;
    }

    public String keyOf(SessionInfo info) {
        return buildKey(info.peerAccountId, info.imGroupId, info.topicId);
    }

    /**
     * 获取会话条目中首尾两条消息日期的较小值，无消息时返回 Long.MAX_VALUE。
     */
    public long getMinDate(SessionEntry entry) {
        if (entry != null) {
            ArrayList<IMForDisplay> messages = entry.messages;
            if (messages != null && !messages.isEmpty()) {
                // Only the two ends are compared; in ascending order, the smaller of the two is
                // the first message's date.
                long date = entry.messages.get(0).getDate();
                return Math.min(date, entry.messages.get(entry.messages.size() - 1).getDate());
            }
        }
        return Long.MAX_VALUE;
    }

    /** 从内存缓存中获取会话条目（不存在时返回 null）。 */
    public SessionEntry peekSession(String key) {
        synchronized (sessionCache) {
            return sessionCache.get(key);
        }
    }

    /** 获取会话条目，不存在时自动创建新的空条目并缓存。 */
    public SessionEntry getOrCreateSession(String key) {
        synchronized (sessionCache) {
            SessionEntry entry = sessionCache.get(key);
            // A new entry starts with null info until bindSession or SessionInfo.obtain sets it.
            if (entry == null) {
                entry = new SessionEntry();
                sessionCache.put(key, entry);
            }
            return entry;
        }
    }

    // 绑定会话元数据；无最大消息 ID 或隐私类型为 6 时清零未读数
    private void bindSession(SessionEntry entry, SessionInfo info) {
        entry.info = info;
        // Example: maxImId 0 with unreadCount 5 resets unreadCount to 0, and maxImId 900 with
        // privacy not 6 keeps 5.
        if (info.maxImId != 0 && info.privacy != 6) {
            return;
        }
        info.unreadCount = 0;
    }

    /**
     * 获取会话条目中最晚的有效消息日期（倒序遍历第一条有效 imId 的消息）。
     */
    private long getLastDate(SessionEntry entry) {
        if (entry.messages.isEmpty())
            return 0;
        // Messages with imId 0 or less are skipped, and the result is 0 when none has a valid
        // imId.
        long date = 0;
        for (int i = entry.messages.size() - 1; i >= 0; i--) {
            if (entry.messages.get(i).getImId() > 0) {
                date = entry.messages.get(i).getDate();
                break;
            }
        }
        return date;
    }

    /**
     * 获取会话条目中最后一条消息的 imId（倒序遍历第一条有效 imId）。
     */
    private long getLastImId(SessionEntry entry) {
        if (entry.messages.isEmpty())
            return 0;
        // Skips messages with imId 0 or less from the end, and returns 0 when none has a valid
        // imId.
        long id = 0;
        for (int i = entry.messages.size() - 1; i >= 0; i--) {
            if (entry.messages.get(i).getImId() > 0) {
                id = entry.messages.get(i).getImId();
                break;
            }
        }
        return id;
    }

    private IM findById(SessionEntry entry, long findById) {
        if (entry == null) {
            return null;
        }
        // A linear scan that returns the first cached message with that imId.
        for (int i = 0; i < entry.messages.size(); i++) {
            if (entry.messages.get(i).getImId() == findById) {
                return entry.messages.get(i);
            }
        }
        return null;
    }

    private IM queryImById(long imid) {
        Context context = BaseApplication.getInstance();
        String where = "accountid = " + BaseApplication.getInstance().getUserId()
                + " and imid = " + imid;
        Cursor c = context.getContentResolver().query(ImDbUri.getImUri(context), null,
                where, null, null);
        // Builds a plain IM, not an IMForDisplay, from the first matching row, closing the cursor
        // on both paths.
        if (c != null && c.moveToFirst() && c.getCount() != 0) {
            IM tmp = new IM(c);
            c.close();
            return tmp;
        }
        if (c != null) c.close();
        return null;
    }

    /**
     * 获取会话条目中最早的有效消息日期（正序遍历第一条有效 imId 的消息）。
     */
    private long getFirstDate(SessionEntry entry) {
        if (entry.messages.isEmpty())
            return 0;
        // Skips messages with imId 0 or less from the start, and returns 0 when none has a valid
        // imId.
        long date = 0;
        for (int i = 0; i < entry.messages.size(); i++) {
            if (entry.messages.get(i).getImId() > 0) {
                date = entry.messages.get(i).getDate();
                break;
            }
        }
        return date;
    }

    /**
     * 获取会话条目中第一条消息的 imId（正序遍历第一条有效 imId）。
     */
    private long getFirstImId(SessionEntry entry) {
        if (entry.messages.isEmpty())
            return 0;
        // Skips messages with imId 0 or less from the start, and returns 0 when none has a valid
        // imId.
        long id = 0;
        for (int i = 0; i < entry.messages.size(); i++) {
            if (entry.messages.get(i).getImId() > 0) {
                id = entry.messages.get(i).getImId();
                break;
            }
        }
        return id;
    }

    /**
     * 清理会话的加载标记。
     * <p>
     * 通过 {@link SessionInfo#obtain} 获取（不存在时新建）并将 pendingLoad 置为 false。
     */
    public void clearPending(long accountId, long imGroupId, long topicId) {
        // Without a cached session, obtain returns a detached info, so clearing pendingLoad then
        // does not reach the cache.
        MessageCache.SessionInfo info = SessionInfo.obtain(accountId, imGroupId, topicId);
        if (info != null) {
            info.pendingLoad = false;
        }

    }

    private void sendCachedJson(IM imForDisplay) {
        // 查找缓存（synchronized 防并发）
        synchronized (extJsonCache) {
            // Messages without cached JSON are skipped. Dispatch runs while the extJsonCache lock
            // is held, so a concurrent cacheExtJson waits for it.
            JSONObject extJson = extJsonCache.get(imForDisplay.getImId());
            if (extJson == null) return;
            // 执行分发
            QuanPushDispatcher dispatcher = new QuanPushDispatcher(BaseApplication.getInstance());
            dispatcher.dispatch(extJson);
        }
    }

    /**
     * 清空所有会话的消息缓存（内存数据和会话元数据），
     * 不影响本地数据库。
     */
    public void clearAll() {
        synchronized (sessionCache) {
            // Empties the current map in place; cacheAccountId is kept, so getInstance does not
            // rebuild the map.
            sessionCache.clear();
        }
    }

    /**
     * 删除指定单聊会话的缓存（内存 + 发送 EventBus 通知）。
     */
    public void removeSession(long accountId) {
        synchronized (sessionCache) {
            // Uses the one-to-one key with topicId 0. The refresh is posted even when no session
            // was cached.
            String key = buildKey(accountId, 0, 0);
            SessionEntry entry = sessionCache.remove(key);
            if (entry != null) {
                entry.messages.clear();
            }
            Intent intent = new Intent(
                    "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", 0);
            intent.putExtra("topicId", 0);
            intent.putExtra("rids", accountId);
            EventBus.getDefault().post(intent);
        }
    }

    /**
     * 根据数据库 ID 从所有会话缓存中删除该条消息，并通知 UI 刷新。
     */
    public void removeMessageById(long id) {
        synchronized (sessionCache) {
            // Stops after the first match in any session. The refresh uses the removed message's
            // own group, topic and getSingleChatUid.
            for (Map.Entry<String, SessionEntry> item : sessionCache.entrySet()) {
                SessionEntry entry = item.getValue();
                for (int i = 0; i < entry.messages.size(); i++) {
                    if (entry.messages.get(i).getId() == id) {
                        IM obj = entry.messages.remove(i);
                        Intent intent = new Intent(
                                "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                        intent.putExtra("homeId", obj.getImGroupId());
                        intent.putExtra("topicId", obj.getTopicId());
                        intent.putExtra("rids", obj.getSingleChatUid());
                        EventBus.getDefault().post(intent);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 批量删除指定会话中的多条消息，并通知 UI 刷新。
     *
     * @param imIds     要删除的消息数据库 ID 列表
     * @param imGroupId 群 ID（0 表示单聊）
     * @param rids      对方账号 ID
     * @param refreshSingleChatUid rids 为当前用户时改用的账号 ID
     */
    public void removeMessages(ArrayList<Long> imIds, long imGroupId,
                               long rids, long refreshSingleChatUid) {
        synchronized (sessionCache) {
            Iterator<Map.Entry<String, SessionEntry>> it = sessionCache
                    .entrySet().iterator();
            // When rids is the current user, refreshSingleChatUid is matched and sent in its
            // place.
            if (rids == BaseApplication.getInstance().getUserId()) {
                rids = refreshSingleChatUid;
            }
            while (it.hasNext()) {
                Map.Entry<String, SessionEntry> item = it.next();
                SessionEntry entry = item.getValue();
                SessionInfo value = entry.info;
                // Matches group sessions by imGroupId or one-to-one sessions by peer, only where
                // topicId is 0. Each id removes at most one message, and a refresh is posted for
                // every matching session even if nothing was removed.
                if (((value.imGroupId == imGroupId && imGroupId > 0) || (imGroupId == 0 && value.peerAccountId == rids))
                        && value.topicId == 0) {
                    for (int i = 0; i < imIds.size(); i++) {
                        for (int n = 0; n < entry.messages.size(); n++) {
                            if (entry.messages.get(n).getId() == imIds.get(i)) {
                                entry.messages.remove(n);
                                break;
                            }
                        }
                    }
                    Intent intent = new Intent(
                            "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                    intent.putExtra("homeId", imGroupId);
                    intent.putExtra("topicId", 0);
                    intent.putExtra("rids", rids);
                    EventBus.getDefault().post(intent);
                }
            }
        }
    }

    /**
     * 清理指定群聊会话（含话题）的缓存并清空消息，
     * 同时发送 EventBus 通知。
     */
    public void clearGroupSession(long imGroupId, long topicId) {
        synchronized (sessionCache) {
            // For groups, buildKey ignores the account, so 0 is passed. The refresh is posted even
            // when no session was cached.
            String key = buildKey(0, imGroupId, topicId);
            SessionEntry entry = sessionCache.remove(key);
            if (entry != null) {
                entry.messages.clear();
            }

            Intent intent = new Intent(
                    "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
            intent.putExtra("homeId", imGroupId);
            intent.putExtra("topicId", topicId);
            intent.putExtra("rids", 0);
            EventBus.getDefault().post(intent);
        }
    }

    /**
     * 根据 Im ID 从所有会话缓存中删除该条消息，
     * 并通知 UI 刷新。
     */
    public void removeMessageByImId(long imId) {
        // An imId of 0 is ignored. Only the first match across all sessions is removed, followed
        // by one refresh.
        if (imId == 0)
            return;
        synchronized (sessionCache) {
            for (Map.Entry<String, SessionEntry> item : sessionCache.entrySet()) {
                SessionEntry entry = item.getValue();
                for (int i = 0; i < entry.messages.size(); i++) {
                    if (entry.messages.get(i).getImId() == imId) {
                        IM obj = entry.messages.remove(i);
                        Intent intent = new Intent(
                                "IMForDisplayFrameworkController_INTENT_REFRESH_IM_ADAPTER");
                        intent.putExtra("homeId", obj.getImGroupId());
                        intent.putExtra("topicId", obj.getTopicId());
                        intent.putExtra("rids", obj.getSingleChatUid());
                        EventBus.getDefault().post(intent);
                        return;
                    }
                }
            }
        }
    }

}
