/*
 * Keeps an in-memory, per-account map of models keyed by a type prefix plus id (such as "home_",
 * "channel_", "person_", "draft_"). The map is written to a per-user file in the background and
 * reloaded when the logged-in user changes. switchAccountCache creates or loads modelCache and
 * must have run before most instance methods, since they lock on that map. fetchModelFromServer
 * answers from the map first, then merges concurrent server requests for the same class and id
 * through pendingLoads; a home result also starts a member-list request whose waiters sit in
 * pendingMemberLoads. A side index of channels, a short-lived message map and a debounced change
 * event complete the shared state.
 */
package com.calnonia.ismpbc.util;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;

import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.EventMessage;
import com.calnonia.core.model.Reputation;
import com.calnonia.ismpbc.controller.QuanAssistantController;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.imcache.helper.ArticleApi;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Article;
import com.calnonia.ismpbc.model.Channel;
import com.calnonia.ismpbc.model.Comment;
import com.calnonia.ismpbc.model.Draft;
import com.calnonia.ismpbc.model.Rmsg;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import task.TaskScheduler;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.calnonia.util.ToastUtil;

public class EntityCacheController {
    /**
     * All cache state is static, so instance methods act on the same shared maps whichever object
     * they are called on.
     */
    private static EntityCacheController instance = new EntityCacheController();
    /**
     * Holds Rmsg entries only for loadRmsg, keyed "rmsg_" plus id; it is never written to disk and
     * is not cleared on an account switch.
     */
    private static HashMap<String, AbsModel> rmsgCache = new HashMap<>();
    /**
     * The persisted map for the current account, keyed by each model's getModelUstr(). It is
     * package-private so HomeInfoFetchListener can read it and lock on it. It stays null until
     * switchAccountCache first runs, and a switch replaces it rather than clearing it, so code
     * that captured the old reference keeps the old map.
     */
    static HashMap<String, AbsModel> modelCache;
    /**
     * Channels keyed like modelCache; null means not built yet, and ensureChannelIndex builds it
     * lazily.
     */
    private static HashMap<String, AbsModel> channelIndex = null;
    /**
     * User id whose file modelCache was loaded from; 0 means no logged-in user, and saveCache
     * skips writing then.
     */
    private static long cacheOwnerId;
    /**
     * True while a change event is already queued, so a burst of changes produces one event.
     */
    private static boolean notifyScheduled = false;
    /**
     * Posts the change EventMessage and then clears the flag so the next change can schedule
     * again.
     */
    private static Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            EventMessage msg = new EventMessage(123);
            EventBus.getDefault().post(msg);
            notifyScheduled = false;
        }
    };
    /**
     * Set once a server channel list with at least one entry has been stored; it stops
     * loadChannelsFromServer from asking again until an account switch resets it.
     */
    private static boolean channelsLoaded = false;
    // Callbacks waiting for a model request, keyed by class name and id
    private static HashMap<String, ArrayList<AbsCacheCallback>> pendingLoads = new HashMap<>();
    // Callbacks waiting for a home member list refresh
    static HashMap<String, ArrayList<AbsCacheCallback>> pendingMemberLoads = new HashMap<>();

    /**
     * Makes modelCache match the current user and returns the singleton, so callers use it as a
     * guard before touching the cache. On a user change it loads the saved map or starts empty,
     * resets pending requests and channel state, then rebuilds the channel index, which also asks
     * the server for channels. For the same user with a map present it only ensures the index
     * exists.
     */
    @SuppressWarnings("unchecked")
    public static synchronized EntityCacheController switchAccountCache() {
        long userId = BaseApplication.getInstance().getUserId();
        // With no user id the cache drops to an empty map on every call, and pending callbacks are
        // discarded without being called. The channel index is not rebuilt, and saveCache persists
        // nothing in this state.
        if (userId == 0) {
            cacheOwnerId = 0;
            if (modelCache == null) {
                modelCache = new HashMap<>();
            }
            pendingLoads.clear();
            pendingMemberLoads.clear();
            channelIndex = null;
            channelsLoaded = false;
            modelCache = new HashMap<>();
            return instance;
        }
        if (cacheOwnerId != userId) {
            cacheOwnerId = userId;
            // The name is the per-user cache directory plus "EntityCacheController-11", the same
            // name saveCache passes together with the owner id. When readObject returns null the
            // new account starts with an empty map.
            String file = FileUtil.getUserCacheDir(BaseApplication.getInstance(), userId) + "EntityCacheController" + "-11";
            HashMap<String, AbsModel> cached = (HashMap<String, AbsModel>) FileUtil.readObject(file);
            if (cached != null) {
                modelCache = cached;
                ToastUtil.log("EntityCacheController", "Cache Size = " + new File(file).length());
            } else {
                modelCache = new HashMap<>();
            }
            // Runs on each account change, after modelCache already points at the new account's
            // map.
            clearHelperState();
            pendingLoads.clear();
            pendingMemberLoads.clear();
            channelIndex = null;
            channelsLoaded = false;
        } else if (modelCache == null) {
            modelCache = new HashMap<>();
            pendingLoads.clear();
            pendingMemberLoads.clear();
            channelIndex = null;
            channelsLoaded = false;
        }
        // Cheap after the first build, because ensureChannelIndex returns at once when the index
        // exists.
        ensureChannelIndex();
        return instance;
    }

    /**
     * Builds channelIndex from cached channels whose follow or self flag is 1, then requests the
     * server list. Each channel that list stores passes through updateChannelIndex, which also
     * admits channels with only the admin flag set.
     */
    private static void ensureChannelIndex() {
        if (channelIndex != null)
            return;
        // Assigned before the load below, which must not reset it again.
        channelIndex = new HashMap<>();
        synchronized (modelCache) {
            // The scan fills a temporary map while holding the modelCache lock only; the casts
            // rely on every "channel_" key holding a Channel.
            HashMap<String, AbsModel> temp = new HashMap<>();
            for (Map.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith("channel_")
                        && (((Channel) entry.getValue()).getFollowFlag() == 1
                        || ((Channel) entry.getValue()).getSelfFlag() == 1)) {
                    temp.put(entry.getValue().getModelUstr(), ((Channel) entry.getValue()));
                }
            }
            channelIndex.putAll(temp);
        }
        instance.loadChannelsFromServer();
    }

    /**
     * Fills gaps in a freshly received home from the cached copy under the same key; with no
     * cached copy the new object is kept as it arrived. Must run before putModel replaces that
     * entry.
     */
    private void mergeWithCached(AldeRioInfo info) {
        synchronized (modelCache) {
            AldeRioInfo cached = (AldeRioInfo) modelCache.get(info.getModelUstr());
            if (cached == null)
                return;
            mergeHomeFields(info, cached);
        }
    }

    /**
     * Keeps the old value wherever the new home lacks one: an empty member list, a zero read id or
     * time, an unread count whose has-value flag is false, or a from-SQL count below zero.
     * Example: a new lastReadImId of 0 with an old 5120 gives 5120. A new from-SQL comment count
     * of 0 stays 0, because only negatives are replaced.
     */
    private void mergeHomeFields(AldeRioInfo newInfo, AldeRioInfo oldInfo) {
        ArrayList<AldeRioMember> oldMemberList = oldInfo.getMemberList();
        ArrayList<AldeRioMember> newMemberList = newInfo.getMemberList();
        if (!oldMemberList.isEmpty() && newMemberList.isEmpty()) {
            newInfo.setMemberList(oldMemberList);
        }
        if (newInfo.getLastReadImId() == 0) {
            newInfo.setLastReadImId(oldInfo.getLastReadImId());
        }
        if (newInfo.getLastReadFeedId() == 0) {
            newInfo.setLastReadFeedId(oldInfo.getLastReadFeedId());
        }
        // Topic read stats are taken over only when the old list carries unread counts and the new
        // one does not.
        if (oldInfo.isTopicReadStatHasUnreadCountData() && !newInfo.isTopicReadStatHasUnreadCountData()) {
            newInfo.setTopicReadStatList(oldInfo.getTopicReadStatList());
        }
        if (oldInfo.isHasUnreadImCountValue() && !newInfo.isHasUnreadImCountValue()) {
            newInfo.setUnreadImCount(oldInfo.getUnreadImCount());
            newInfo.setHasUnreadImCountValue(true);
        }
        if (oldInfo.isHasUnreadFeedCountValue() && !newInfo.isHasUnreadFeedCountValue()) {
            newInfo.setUnreadFeedCount(oldInfo.getUnreadFeedCount());
            newInfo.setHasUnreadFeedCountValue(true);
        }
        if (newInfo.getUnreadCommentCountFromSql() < 0) {
            newInfo.setUnreadCommentCountFromSql(oldInfo.getUnreadCommentCountFromSql());
        }
        if (newInfo.getUnreadPraiseCountFromSql() < 0) {
            newInfo.setUnreadPraiseCountFromSql(oldInfo.getUnreadPraiseCountFromSql());
        }
        if (newInfo.getUnreadAllNotificationCountFromSql() < 0) {
            newInfo.setUnreadAllNotificationCountFromSql(oldInfo.getUnreadAllNotificationCountFromSql());
        }
        if (newInfo.getNewCommentOrPraiseTime() == 0) {
            newInfo.setNewCommentOrPraiseTime(oldInfo.getNewCommentOrPraiseTime());
        }
    }

    /**
     * A cache entry that stands in the model map without being a displayable model. It stores the
     * ids of the joined homes under "FUNCTION_-1" and is saved with the rest of modelCache, and
     * its display getters return empty values.
     */
    public static class HomeIdListNode extends AbsModel {
        /**
         * Fixed Java serialization id; changing it makes previously serialized nodes incompatible.
         */
        private static final long serialVersionUID = 0;
        long id;
        ArrayList<Long> homeIdList = new ArrayList<>();

        HomeIdListNode(long id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getRealName() {
            return "";
        }

        @Override
        public String getRemark() {
            return "";
        }

        @Override
        public String getNameConcernAll() {
            return "";
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getLogo() {
            return "";
        }

        @Override
        public String getNameOnlyQuanNick() {
            return "";
        }

        @Override
        public int getPersonGender() {
            return 0;
        }

        @Override
        public List<Reputation> getReputations() {
            return null;
        }

        // Replaces the stored ids and returns those that are no longer present
        private ArrayList<Long> changeData(ArrayList<Long> homeIds) {
            // Example: stored [1, 2, 3] and new [2, 4] return [1, 3] and leave [2, 4]. An empty
            // new list returns every old id, and duplicates in the new list are kept as given.
            ArrayList<Long> oldNoJoinedHome = new ArrayList<>();
            for (int i = 0; i < homeIdList.size(); i++) {
                long id = homeIdList.get(i);
                if (homeIds.contains(id))
                    continue;
                oldNoJoinedHome.add(id);
            }
            homeIdList.clear();
            homeIdList.addAll(homeIds);
            return oldNoJoinedHome;
        }
    }

    /**
     * onLoaded receives a null json when it is served from modelCache and the server JSON after a
     * request. onNotCached fires before a request when nothing was cached.
     */
    private interface CacheCallback<T extends AbsModel> {
        void onLoaded(T model, boolean isFromCache, JSONObject json);

        void onError(String error);

        void onNotCached();
    }

    /**
     * Makes sure modelCache belongs to the current user, then hands the write to TaskScheduler so
     * callers, often inside the modelCache lock, do not wait on disk. The owner id and map are
     * captured now, so a later account switch cannot send this write to another user's file.
     */
    public static void saveCache() {
        switchAccountCache();
        final long ownerId = cacheOwnerId;
        if (ownerId == 0) {
            return;
        }
        final HashMap<String, AbsModel> cache = modelCache;
        if (cache == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Locking the captured map keeps other code that locks it from changing entries
                // while it is written.
                synchronized (cache) {
                    FileUtil.saveObject(BaseApplication.getInstance(), "EntityCacheController" + "-11",
                            ownerId, cache);
                }
            }
        };
        TaskScheduler.getInstance().submit(123, runnable);
    }

    /**
     * Key for the pending-request maps. For example, AldeRioInfo id 42 gives the full class
     * name followed by "_42". It never matches a modelCache key.
     */
    private <T extends AbsModel> String buildKey(Class<T> modelClass, long id) {
        return modelClass.getName() + "_" + id;
    }

    // Returns true when a request for this key is already pending
    final <T extends AbsModel> boolean addPendingLoad(Class<T> modelClass, long id,
                                                      AbsCacheCallback<T> callback, HashMap<String, ArrayList<AbsCacheCallback>> pendingLoadMap) {
        synchronized (pendingLoadMap) {
            String key = buildKey(modelClass, id);
            // The first caller for a key gets a new list holding just its callback and false,
            // meaning it must start the request; later callers join that list and get true. An
            // existing but empty list counts as nothing pending.
            ArrayList<AbsCacheCallback> pendings = new ArrayList<>();
            ArrayList<AbsCacheCallback> callbacks = pendingLoadMap.get(key);
            if (callbacks == null || callbacks.isEmpty()) {
                pendings.add(callback);
                pendingLoadMap.put(key, pendings);
                return false;
            }
            callbacks.add(callback);
            return true;
        }
    }

    /**
     * Drops every callback waiting on the key without calling any of them; an absent key is
     * ignored.
     */
    final <T extends AbsModel> void removePendingLoad(Class<T> modelClass, long id, HashMap<String, ArrayList<AbsCacheCallback>> pendingMap) {
        synchronized (pendingMap) {
            String key = buildKey(modelClass, id);
            ArrayList<AbsCacheCallback> callbacks = pendingMap.get(key);
            if (callbacks == null)
                return;
            pendingMap.remove(key);
        }
    }

    /**
     * Runs once per account change after the new map is installed; the work itself is in
     * AldeRioController.
     */
    private static void clearHelperState() {
        AldeRioController.getInstance().syncPrivateInfos();
    }

    /**
     * Collects every "draft_" entry and sorts it newest first by save time, so 300 comes before
     * 200. Equal times keep HashMap iteration order. The list is new, but its Draft objects are
     * the cached ones.
     */
    public ArrayList<Draft> getDrafts() {
        synchronized (modelCache) {
            String prefix = "draft_";
            ArrayList<Draft> list = new ArrayList<>();
            for (Map.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    list.add((Draft) entry.getValue());
                }
            }
            Collections.sort(list, new Comparator<Draft>() {
                @Override
                public int compare(Draft d1, Draft d2) {
                    if (d1.getSaveTime() > d2.getSaveTime()) {
                        return -1;
                    }
                    if (d1.getSaveTime() < d2.getSaveTime()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            return list;
        }
    }

    /**
     * Debounces change events: the first call posts notifyRunnable 300 ms later on the application
     * handler, and later calls are ignored until it has run. Ten removals in a row therefore yield
     * one event.
     */
    public static void scheduleChangeNotify() {
        if (notifyScheduled)
            return;
        notifyScheduled = true;
        BaseApplication.getInstance().getHandler().postDelayed(notifyRunnable, 300);
    }

    /**
     * Sums unread IM, feed and notification counts across the homes listed in the "FUNCTION_-3"
     * entry. Personal homes always count. Other homes count only when no cached model exists or
     * canMyselfWatchThisLockedHome() is true. Returns 0 when that entry is absent.
     */
    public int getUnreadCount() {
        synchronized (modelCache) {
            // "FUNCTION_-3" holds the virtual home that collects not-followed homes
            AldeRioInfo home = (AldeRioInfo) getModelByKey("FUNCTION_-3");
            if (home == null) {
                return 0;
            }
            int sum = 0;
            int sumSelf = 0;
            for (int i = 0; i < home.getNotFollowedPersonalHomeIdList().size(); i++) {
                long homeId = home.getNotFollowedPersonalHomeIdList().get(i);
                int imCount = AldeRioCache.getInstance().getUnreadImCount(homeId);
                int imCountSelf = AldeRioCache.getInstance().getUnreadImCountAllTopic(homeId);
                int feedCount = AldeRioCache.getInstance().getUnreadFeedCount(homeId);
                int notificationCount = AldeRioCache.getInstance().getUnreadNotificationCount(homeId);
                sum += imCount + feedCount + notificationCount;
                sumSelf += imCountSelf;
            }
            for (int i = 0; i < home.getNotFollowedHomeIdList().size(); i++) {
                long homeId = home.getNotFollowedHomeIdList().get(i);
                int imCount = AldeRioCache.getInstance().getUnreadImCount(homeId);
                int imCountSelf = AldeRioCache.getInstance().getUnreadImCountAllTopic(homeId);
                int feedCount = AldeRioCache.getInstance().getUnreadFeedCount(homeId);
                int notificationCount = AldeRioCache.getInstance().getUnreadNotificationCount(homeId);
                AldeRioInfo model = getModelById(AldeRioInfo.class, homeId);
                if (model == null || model.canMyselfWatchThisLockedHome()) {
                    sum += imCount + feedCount + notificationCount;
                    sumSelf += imCountSelf;
                }
            }
            // -1 signals that only all-topic IM counts are unread: sum 0 with sumSelf 4 returns
            // -1, while sum 2 returns 2 whatever sumSelf is.
            if (sum == 0 && sumSelf > 0) {
                return -1;
            }
            return sum;
        }
    }

    /**
     * Returns a new map of indexed category-1 channels with the follow or self flag set. The
     * caller may change the map freely, but the Channel objects are shared with the cache.
     */
    public HashMap<String, AbsModel> getFollowedChannels() {
        ensureChannelIndex();
        synchronized (channelIndex) {
            HashMap<String, AbsModel> map = new HashMap<>();
            for (HashMap.Entry<String, AbsModel> entry : channelIndex.entrySet()) {
                if (entry.getKey().startsWith("channel_")
                        && ((Channel) entry.getValue()).getCategory() == 1
                        && (((Channel) entry.getValue()).getFollowFlag() == 1
                        || ((Channel) entry.getValue()).getSelfFlag() == 1)) {
                    map.put(entry.getValue().getModelUstr(), entry.getValue());
                }
            }
            return map;
        }
    }

    /**
     * Keeps channelIndex in step with a channel's flags: a follow, self or admin flag of 1 adds or
     * replaces the entry, otherwise the channel leaves the index.
     */
    private void updateChannelIndex(Channel channel) {
        ensureChannelIndex();
        synchronized (channelIndex) {
            if (channel.getFollowFlag() == 1 || channel.getSelfFlag() == 1 || channel.getAdminFlag() == 1) {
                channelIndex.put(channel.getModelUstr(), channel);
            } else {
                channelIndex.remove(channel.getModelUstr());
            }
        }
    }

    public AbsModel getModelByKey(String key) {
        synchronized (modelCache) {
            return modelCache.get(key);
        }
    }

    /**
     * Plain concatenation, so ("home_", 42) reads "home_42".
     */
    public AbsModel getModelByKeyAndId(String key, long id) {
        return getModelByKey(key + id);
    }

    /**
     * Joined homes with privacy 6. The casts assume every "home_" key holds a AldeRioInfo.
     */
    public ArrayList<AldeRioInfo> getJoinedHomesPrivacy6() {
        synchronized (modelCache) {
            String prefix = "home_";
            ArrayList<AldeRioInfo> list = new ArrayList<>();
            for (Map.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith(prefix)
                        && ((AldeRioInfo) entry.getValue()).getJoinFlag() == 1
                        && ((AldeRioInfo) entry.getValue()).getPrivacy() == 6) {
                    list.add((AldeRioInfo) entry.getValue());
                }
            }
            return list;
        }
    }

    /**
     * Every cached home whose join flag is 1, in HashMap order.
     */
    public ArrayList<AldeRioInfo> getJoinedHomes() {
        synchronized (modelCache) {
            String prefix = "home_";
            ArrayList<AldeRioInfo> list = new ArrayList<>();
            for (Map.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith(prefix)
                        && ((AldeRioInfo) entry.getValue()).getJoinFlag() == 1) {
                    list.add((AldeRioInfo) entry.getValue());
                }
            }
            return list;
        }
    }

    /**
     * Returns a new map of channelIndex entries that pass the flag test below; the index itself is
     * never returned.
     */
    public HashMap<String, AbsModel> getAdminChannels() {
        ensureChannelIndex();
        synchronized (channelIndex) {
            HashMap<String, AbsModel> map = new HashMap<>();
            for (HashMap.Entry<String, AbsModel> entry : channelIndex.entrySet()) {
                if (entry.getKey().startsWith("channel_")
                        && ((Channel) entry.getValue()).getCategory() == 2
                        && ((Channel) entry.getValue()).getSelfFlag() == 1
                        || ((Channel) entry.getValue()).getAdminFlag() == 1) {
                    map.put(entry.getValue().getModelUstr(), entry.getValue());
                }
            }
            return map;
        }
    }

    /**
     * Privacy-9 homes, whether joined or not.
     */
    public ArrayList<AldeRioInfo> getPrivacy9Homes() {
        synchronized (modelCache) {
            String prefix = "home_";
            ArrayList<AldeRioInfo> list = new ArrayList<>();
            for (Map.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith(prefix)
                        && ((AldeRioInfo) entry.getValue()).getPrivacy() == 9) {
                    list.add((AldeRioInfo) entry.getValue());
                }
            }
            return list;
        }
    }

    /**
     * Stores a model under its getModelUstr() key, replacing any entry. A home not yet cached
     * first gets its unread comment, praise and notification counts seeded from
     * ReplyMeForVideoFeedController and QuanAssistantController. Replacing an existing home skips
     * this seeding; saveHomeWithFlag carries the old counts over through mergeWithCached.
     */
    public void putModel(AbsModel model, boolean needSave) {
        synchronized (modelCache) {
            if (model instanceof AldeRioInfo && modelCache.get(model.getModelUstr()) == null) {
                int commentCount = ReplyMeForVideoFeedController.getInstance().getUnreadReplyCount(model.getId(),
                        600001, 600002);
                int praiseCount = ReplyMeForVideoFeedController.getInstance().getUnreadReplyCount(model.getId(),
                        600003, 600004, 800001);
                ((AldeRioInfo) model).addUnreadCommentOrPraiseFromSql(commentCount, praiseCount);
                int atCount = QuanAssistantController.getInstance().getUnreadCount(model.getId(), QuanAssistantController.homeUnreadTypes);
                int sysCount = QuanAssistantController.getInstance().getUnreadCount(model.getId(), QuanAssistantController.homeNotifyTypes);
                ((AldeRioInfo) model).addUnreadNotificationFromSql(atCount + sysCount);
            }
            modelCache.put(model.getModelUstr(), model);
            if (needSave) {
                saveCache();
            }
        }

        // Runs after the modelCache block ends, so putModel itself does not nest the channelIndex
        // lock inside it.
        if (model instanceof Channel) {
            updateChannelIndex((Channel) model);
        }
    }

    /**
     * Removes a home from the "FUNCTION_-3" aggregate, creating that entry with id -3 and a fixed
     * name if missing. Only when the aggregate actually changed are the home's stored
     * notifications and replies cleared, the cache saved and a change event scheduled.
     */
    public void removeNotFollowedHome(long homeId, int privacy) {
        synchronized (modelCache) {
            AldeRioInfo home = (AldeRioInfo) modelCache.get("FUNCTION_-3");
            if (home == null) {
                home = new AldeRioInfo();
                home.setName("我的未关注客厅");
                home.setId(-3);
                modelCache.put("FUNCTION_-3", home);
            }
            if (home.removeNotFollowedHomeIdList(homeId, privacy)) {
                QuanAssistantController.getInstance().clearHome(homeId);
                ReplyMeForVideoFeedController.getInstance().clearAllFromSql(homeId);
                saveCache();
                scheduleChangeNotify();
            }
        }
    }

    /**
     * Adds a home to the aggregate only when its cached entry is neither joined nor followed, so
     * the home must already be cached under "home_" plus its id. The aggregate's comment-or-praise
     * time is set to the given time even if that time is older.
     */
    public void addNotFollowedHome(long homeId, int privacy, long newCommentOrPraiseTime) {
        synchronized (modelCache) {
            AldeRioInfo model = (AldeRioInfo) modelCache.get("home_" + homeId);
            if (model.getJoinFlag() != 1 && model.getFollowFlag() != 1) {
                AldeRioInfo home = (AldeRioInfo) modelCache.get("FUNCTION_-3");
                if (home == null) {
                    home = new AldeRioInfo();
                    home.setName("我的未关注客厅");
                    home.setId(-3L);
                    modelCache.put("FUNCTION_-3", home);
                }
                home.setNewCommentOrPraiseTime(newCommentOrPraiseTime);
                home.putNotFollowedHomeIdList(homeId, privacy);
                saveCache();
                scheduleChangeNotify();
            }
        }
    }

    /**
     * Records the full list of joined homes under "FUNCTION_-1". Once that node exists, each home
     * that dropped out of the list has its cached join flag set to 0. Example: stored [1, 2, 3]
     * and new homes 2 and 4 clear the flag on homes 1 and 3, if they are cached. The given homes
     * themselves are not stored here.
     */
    public void updateJoinedHomes(ArrayList<AldeRioInfo> homes) {
        synchronized (modelCache) {
            ArrayList<Long> homeIds = new ArrayList<>();
            for (int i = 0; i < homes.size(); i++) {
                homeIds.add(homes.get(i).getId());
            }
            // "FUNCTION_-1" holds the ids of all joined homes
            HomeIdListNode node = (HomeIdListNode) modelCache.get("FUNCTION_-1");
            if (node == null) {
                node = new HomeIdListNode(-1L);
                node.homeIdList.clear();
                node.homeIdList.addAll(homeIds);
                modelCache.put("FUNCTION_-1", node);
            } else {
                ArrayList<Long> oldNoJoinedHome = node.changeData(homeIds);
                for (int i = 0; i < oldNoJoinedHome.size(); i++) {
                    String key = "home_" + oldNoJoinedHome.get(i);
                    AldeRioInfo model = (AldeRioInfo) modelCache.get(key);
                    if (model == null) {
                        continue;
                    }
                    model.setJoinFlag(0);
                }
            }
            saveCache();
        }
    }

    /**
     * Merges fields from any cached copy, stores the home and writes the cache to disk.
     */
    public void saveHome(AldeRioInfo aldeRioInfo) {
        saveHomeWithFlag(aldeRioInfo, true);
    }

    /**
     * Order matters: mergeWithCached must read the old entry before putModel overwrites the key.
     */
    public void saveHomeWithFlag(AldeRioInfo aldeRioInfo, boolean save) {
        mergeWithCached(aldeRioInfo);
        putModel(aldeRioInfo, save);
    }

    /**
     * Replaces the given object's member list with the server's list and saves; a missing or empty
     * "list" gives an empty member list. A failed request is ignored, and a parse error leaves the
     * old list untouched.
     */
    public void loadHomeMembers(AldeRioInfo aldeRioInfo) {
        AldeRioApi.getHomeMembers(aldeRioInfo.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                JSONArray array = json.optJSONArray("list");
                try {
                    ArrayList<AldeRioMember> members = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            AldeRioMember member = AldeRioMember.homePersonJson(object);
                            members.add(member);
                        }
                    }
                    aldeRioInfo.setMemberList(members);
                    // The object is changed in place, so the saved cache shows the new list only
                    // when this object is the one stored in modelCache.
                    saveCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object requestTag, String errorMsg) {
            }
        });
    }

    /**
     * Stores each channel from the server list without saving, which updates channelIndex through
     * putModel, then saves once.
     */
    public void loadChannelsFromServer() {
        if (channelsLoaded)
            return;
        AldeRioApi.getChannelList(BaseApplication.getInstance().getUserId(), 2, new RoomApi.MainThreadParsingCallback() {
            @Override
            public void onFailure(Object requestTag, String errorMsg) {
                // Retries every 2 seconds for as long as requests fail and the user stays logged
                // in.
                if (BaseApplication.getInstance().isLoggedIn()) {
                    BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadChannelsFromServer();
                        }
                    }, 2000);
                }
            }

            @Override
            public Object onSuccess(Object requestTag, JSONObject json) {
                JSONArray array = JsonUtil.getValue(json, "list", JSONArray.class);
                ArrayList<Channel> list = new ArrayList<Channel>();
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            Channel channel = new Channel(object);
                            putModel(channel, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // channelsLoaded is set only for a non-empty list, so an empty answer lets the
                    // next call ask again. A channel that fails to parse is skipped.
                    saveCache();
                    channelsLoaded = true;
                }
                return list;
            }

            @Override
            public void onResponse(Object requestTag, Object result) {
            }
        });
    }

    /**
     * Sets the follow flag without forcing a request. A cached channel is changed locally, on the
     * path where json is null, and re-indexed at once. With no cached copy, the server answer is
     * indexed as received and the given flag is not applied.
     */
    public void setChannelFollow(long channelId, final int follow) {
        fetchModelFromServer(Channel.class, channelId, false, new AbsCacheCallback<Channel>() {
            @Override
            public void onNotCached() {
            }

            @Override
            public void onLoaded(Channel channel, boolean isFromCache, JSONObject json) {
                if (json == null) {
                    channel.setFollowFlag(follow);
                }
                updateChannelIndex(channel);
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    /**
     * Drops entries whose update time is at least 30 days old. 30L * 86400 * 1000 is 2,592,000,000
     * ms, beyond int range, so the first factor is a long. Entries with an update time of 0 or
     * below never expire. Only homes that are neither joined nor followed, contacts and channels
     * are removed; drafts and "FUNCTION_" nodes stay. Saves once if anything was removed.
     */
    public void evictExpiredModels() {
        synchronized (modelCache) {
            boolean changed = false;
            // Removing through the iterator keeps the loop valid while the map shrinks.
            Iterator<Map.Entry<String, AbsModel>> it = modelCache.entrySet().iterator();
            while (it.hasNext()) {
                AbsModel item = it.next().getValue();
                if (item.getUpdateDataTime() > 0
                        && System.currentTimeMillis() - item.getUpdateDataTime() >= 30L * 86400 * 1000) {
                    if (item instanceof AldeRioInfo
                            && ((AldeRioInfo) item).getJoinFlag() == 0
                            && ((AldeRioInfo) item).getFollowFlag() == 0) {
                        it.remove();
                        changed = true;
                    }
                    if (item instanceof CloudContact) {
                        it.remove();
                        changed = true;
                    }
                    if (item instanceof Channel) {
                        it.remove();
                        changed = true;
                    }
                }
            }
            if (changed) {
                saveCache();
            }
        }
    }

    /**
     * Both flags are false, so destModel keeps its own topic read stats and unread IM and feed
     * counts.
     */
    public void copyHomeFields(AldeRioInfo srcModel, AldeRioInfo destModel) {
        copyHomeFieldsFull(srcModel, destModel, false, false);
    }

    /**
     * Copies the settings, counters and display fields of one home onto another instance.
     * isEnterHome adds the topic read stats, and isSaveModel adds the unread IM and feed counts.
     * Last chat record and last feed go through update methods rather than plain setters.
     */
    public void copyHomeFieldsFull(AldeRioInfo srcModel, AldeRioInfo destModel, boolean isEnterHome, boolean isSaveModel) {
        destModel.setFollowFlag(srcModel.getFollowFlag());
        destModel.setJoinFlag(srcModel.getJoinFlag());
        destModel.setName(srcModel.getName());
        destModel.setQuietFollowFlag(srcModel.getQuietFollowFlag());
        destModel.setFollowerFlag(srcModel.getFollowerFlag());
        destModel.setFansNum(srcModel.getFansNum());
        destModel.setGuestNum(srcModel.getGuestNum());
        destModel.setNewFollowerNum(srcModel.getNewFollowerNum());
        destModel.setLogo(srcModel.getLogo());
        destModel.setIcon(srcModel.getIcon());
        destModel.setCreator(srcModel.getCreator());
        destModel.setDes(srcModel.getDes());
        destModel.setCreatorAid(srcModel.getCreatorAid());
        destModel.setHomePerson(srcModel.getHomePerson());
        destModel.setNoticeTime(srcModel.getNoticeTime());
        destModel.setNoticeSenderAid(srcModel.getNoticeSenderAid());
        destModel.setNoticeStr(srcModel.getNoticeStr());
        destModel.setLastReadImId(srcModel.getLastReadImId());
        destModel.setLastReadFeedId(srcModel.getLastReadFeedId());
        destModel.setCommentImFlag(srcModel.getCommentImFlag());
        destModel.setCommentFeedFlag(srcModel.getCommentFeedFlag());
        destModel.setHomeImCommentDisturbFlag(srcModel.getHomeImCommentDisturbFlag());
        destModel.setHomeVideoFeedCommentDisturbFlag(srcModel.getHomeVideoFeedCommentDisturbFlag());
        destModel.setHomeVideoFeedDisturbFlag(srcModel.getHomeVideoFeedDisturbFlag());
        destModel.setMyMessageFlag(srcModel.getMyMessageFlag());
        destModel.setEditSetting(srcModel.getEditSetting());
        destModel.setTopMsgFlag(srcModel.isTopMsgFlag());
        destModel.setImTopFlag(srcModel.getImTopFlag());
        destModel.setApprovalFlag(srcModel.getApprovalFlag());
        destModel.setBackground(srcModel.getBackground());
        destModel.setKeywords(srcModel.getKeywords());
        destModel.setNoActiveFlag(srcModel.getNoActiveFlag());
        destModel.setTag(srcModel.getTag());

        destModel.updateLastChatRecord(srcModel.getLastChatRecord());
        // When the destination's follow flag is 0 and the "FUNCTION_-3" aggregate lists it, the
        // aggregate's last chat record is updated too.
        if (destModel.getFollowFlag() == 0 && destModel.getFollowFlag() == 0) {
            AldeRioInfo notFollowedHome = (AldeRioInfo) getModelByKey("FUNCTION_-3");
            if (notFollowedHome != null && notFollowedHome.isNotFollowedHome(destModel.getId())) {
                notFollowedHome.updateLastChatRecord(destModel.getLastChatRecord());
            }
        }
        destModel.updateLastFeed(srcModel.getLastFeed());
        if (isEnterHome) {
            destModel.setTopicReadStatList(srcModel.getTopicReadStatList());
        }
        if (isSaveModel) {
            destModel.setUnreadImCount(srcModel.getUnreadImCount());
            destModel.setUnreadFeedCount(srcModel.getUnreadFeedCount());
        }

        destModel.setAutoBeFatherFlag(srcModel.getAutoBeFatherFlag());
        destModel.setLimitFatherMsgFlag(srcModel.getLimitFatherMsgFlag());
        destModel.setLimitSonMsgFlag(srcModel.getLimitSonMsgFlag());
        destModel.setSonCount(srcModel.getSonCount());
        destModel.setFatherCount(srcModel.getFatherCount());
    }

    /**
     * Forces a server request: a cached channel is indexed at once and again when the answer
     * arrives, so onLoaded can run twice.
     */
    public void refreshChannel(long channelId) {
        fetchModelFromServer(Channel.class, channelId, true, new AbsCacheCallback<Channel>() {
            @Override
            public void onLoaded(Channel channel, boolean isFromCache, JSONObject json) {
                updateChannelIndex(channel);
            }

            @Override
            public void onNotCached() {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }

    public void removeModel(AbsModel model) {
        if (model == null)
            return;
        removeModelByKey(model.getModelUstr());
    }

    /**
     * Null or empty keys are ignored. Any other key saves and schedules a change event even when
     * nothing was stored under it.
     */
    public void removeModelByKey(String key) {
        synchronized (modelCache) {
            if (TextUtils.isEmpty(key))
                return;
            modelCache.remove(key);
            saveCache();
            scheduleChangeNotify();
        }
    }

    /**
     * onRefreshed has a no-op default. It is called only from notifyRefreshListeners, after a
     * home's member list from the follow-up request is stored.
     */
    public abstract static class AbsCacheCallback<T extends AbsModel> implements CacheCallback<T> {
        public void onRefreshed(T model) {
        }
    }

    /**
     * Looks up a cached model without any request. Only homes ("home_") and contacts ("person_")
     * get a prefix; for other classes the key is the bare id, so a Channel with id 7 is looked up
     * as "7".
     */
    @SuppressWarnings("unchecked")
    public <T extends AbsModel> T getModelById(Class<T> modelClass, long id) {
        String className = modelClass.getName();
        String prefix = "";
        if (className.equals(AldeRioInfo.class.getName())) {
            prefix = "home_";
        } else if (className.equals(CloudContact.class.getName())) {
            prefix = "person_";
        }
        synchronized (modelCache) {
            return (T) modelCache.get(prefix + id);
        }
    }

    /**
     * Same as fetchModelFromServer with a forced refresh.
     */
    public <T extends AbsModel> void fetchModel(Class<T> modelClass, long id, AbsCacheCallback<T> callback) {
        fetchModelFromServer(modelClass, id, true, callback);
    }

    /**
     * Answers from modelCache at once with json null, or calls onNotCached. Unless the model was
     * cached and no refresh was forced, it then asks the server. Only the first caller for a class
     * and id sends the request; the others wait in pendingLoads, and all get the same outcome
     * through completePendingLoads or failPendingLoads. On that second onLoaded, isFromCache tells
     * whether a cached copy existed.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbsModel> void fetchModelFromServer(final Class<T> modelClass, final long id, boolean forceRefresh, final AbsCacheCallback<T> callback) {
        boolean needRefresh = forceRefresh;
        String className = modelClass.getName();
        // For a class not listed here, the lookup key is the bare id.
        String prefix = "";
        if (className.equals(AldeRioInfo.class.getName())) {
            prefix = "home_";
        } else if (className.equals(CloudContact.class.getName())) {
            prefix = "person_";
        } else if (className.equals(Article.class.getName())) {
            prefix = "article_";
        } else if (className.equals(Comment.class.getName())) {
            prefix = "comment_";
        } else if (className.equals(Rmsg.class.getName())) {
            prefix = "rmsg_";
        } else if (className.equals(Channel.class.getName())) {
            prefix = "channel_";
        }
        boolean hasCacheData = false;
        synchronized (EntityCacheController.modelCache) {
            AbsModel local = modelCache.get(prefix + id);
            if (local != null) {
                callback.onLoaded((T) local, true, null);
                hasCacheData = true;
            }
        }
        // With no cached copy the request always proceeds, whatever forceRefresh says.
        if (!hasCacheData) {
            callback.onNotCached();
        } else if (!needRefresh) {
            return;
        }

        // A request for the same class and id is already out; this callback is answered when that
        // request completes.
        if (addPendingLoad(modelClass, id, callback, pendingLoads)) {
            return;
        }
        if (className.equals(CloudContact.class.getName())) {
            final boolean hasCache = hasCacheData;
            ContactHelper.queryMobilePerson(0, id, new RoomApi.MainThreadCallback() {
                @Override
                public void onFailure(Object requestTag, String errorMsg) {
                    // A failure whose message contains a fixed marker text becomes a placeholder
                    // contact with status -1 and this id, which is stored and delivered as a
                    // normal load with null json. Other failures go to every waiting callback's
                    // onError.
                    if (errorMsg.contains("已注销")) {
                        CloudContact model = new CloudContact();
                        model.setName("此账户已注销");
                        model.setId(id);
                        model.setStatus(-1);
                        putModel(model, true);
                        completePendingLoads(model, hasCache, null);
                    } else {
                        failPendingLoads(modelClass, id, errorMsg);
                    }
                }

                @Override
                public Object onSuccess(Object requestTag, JSONObject json) {
                    // The contact is rebuilt from the "profile" object. A logo or name that
                    // differs from the cached copy marks it for an update event, and a cached
                    // minimum depth above 0 survives when the new one is 0. The contact is stored
                    // and saved before any callback runs.
                    CloudContact model = CloudContact.toCloudContact(json, "profile");
                    CloudContact cache = (CloudContact) getModelByKey(model.getModelUstr());
                    if (cache != null) {
                        if (!cache.getLogo().equals(model.getLogo())
                                || !cache.getName().equals(model.getName())) {
                            model.setNeedUpdateInfo(true);
                        }
                    }
                    if (cache != null && cache.getMinDepth(0) > 0 && model.getMinDepth(0) == 0) {
                        model.setMinDepth(cache.getMinDepth(0));
                    }
                    putModel(model, true);
                    return model;
                }

                @Override
                public void onJsonSuccess(Object requestTag, Object result, JSONObject json) {
                    // Waiters are completed first; the update intent with the account id follows
                    // only for contacts whose logo or name changed.
                    completePendingLoads((AbsModel) result, hasCache, json);
                    CloudContact contact = (CloudContact) result;
                    if (contact.isNeedUpdateInfo()) {
                        Intent evt = new Intent("EntityCacheController_INTENT_UPDATE_CLOUDCONTACT_INFO");
                        evt.putExtra("KEY_AID", contact.getAccountId());
                        EventBus.getDefault().post(evt);
                    }
                }
            });
        } else if (className.equals(AldeRioInfo.class.getName())) {
            final boolean hasCache = hasCacheData;
            // Homes are handled by HomeInfoFetchListener, which also chains the member-list
            // request.
            AldeRioApi.getHomeInfo(id, new HomeInfoFetchListener(this, prefix, id, hasCache, modelClass, callback));
        } else if (className.equals(Article.class.getName())) {
            final boolean hasCache = hasCacheData;
            ArticleApi.getArticle(id, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object requestTag, String errorMsg) {
                    failPendingLoads(modelClass, id, errorMsg);
                }

                @Override
                public void onSuccess(Object requestTag, JSONObject json) {
                    // Articles, comments and messages are delivered to the waiters without being
                    // stored in modelCache.
                    synchronized (modelCache) {
                        Article model = new Article(json);
                        completePendingLoads(model, hasCache, json);
                    }
                }
            });
        } else if (className.equals(Comment.class.getName())) {
            final boolean hasCache = hasCacheData;
            ArticleApi.getComment(id, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object requestTag, String errorMsg) {
                    failPendingLoads(modelClass, id, errorMsg);
                }

                @Override
                public void onSuccess(Object requestTag, JSONObject json) {
                    synchronized (modelCache) {
                        Comment model = new Comment(json);
                        completePendingLoads(model, hasCache, json);
                    }
                }
            });
        } else if (className.equals(Channel.class.getName())) {
            final boolean hasCache = hasCacheData;
            AldeRioApi.getChannelInfo(id, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object requestTag, String errorMsg) {
                    failPendingLoads(modelClass, id, errorMsg);
                }

                @Override
                public void onSuccess(Object requestTag, JSONObject json) {
                    synchronized (modelCache) {
                        Channel model = new Channel(json);
                        // Channels are stored and saved, which also refreshes channelIndex, before
                        // the waiters run.
                        putModel(model, true);
                        completePendingLoads(model, hasCache, json);
                    }
                }
            });
        } else if (className.equals(Rmsg.class.getName())) {
            final boolean hasCache = hasCacheData;
            AldeRioApi.getRmsg(id, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object requestTag, String errorMsg) {
                    failPendingLoads(modelClass, id, errorMsg);
                }

                @Override
                public void onSuccess(Object requestTag, JSONObject json) {
                    synchronized (modelCache) {
                        Rmsg model = new Rmsg(json);
                        completePendingLoads(model, hasCache, json);
                    }
                }
            });
        }
    }

    /**
     * Calls onError on every waiter for the key and removes the key, so the next fetch starts a
     * fresh request. Keys with no waiters are ignored.
     */
    final <T extends AbsModel> void failPendingLoads(Class<T> modelClass, long id, String errorMsg) {
        synchronized (pendingLoads) {
            String pendingId = buildKey(modelClass, id);
            ArrayList<AbsCacheCallback> items = pendingLoads.get(pendingId);
            if (items != null) {
                for (AbsCacheCallback item : items) {
                    item.onError(errorMsg);
                }
                pendingLoads.remove(pendingId);
            }
        }
    }

    /**
     * Delivers onRefreshed to the callbacks waiting on a home's member list, then clears the key.
     * The key comes from the model's runtime class, so it matches only when that class equals the
     * one given to addPendingLoad.
     */
    @SuppressWarnings("unchecked")
    final <T extends AbsModel> void notifyRefreshListeners(T model) {
        synchronized (pendingMemberLoads) {
            String pendingId = buildKey(model.getClass(), model.getId());
            ArrayList<AbsCacheCallback> items = pendingMemberLoads.get(pendingId);
            if (items != null) {
                for (AbsCacheCallback item : items) {
                    item.onRefreshed(model);
                }
                pendingMemberLoads.remove(pendingId);
            }
        }
    }

    /**
     * Calls onLoaded on each waiter in arrival order, removes the key and returns the removed
     * list, which HomeInfoFetchListener re-registers for the member refresh. Returns a new empty
     * list when nobody waited.
     */
    @SuppressWarnings("unchecked")
    final <T extends AbsModel> ArrayList<AbsCacheCallback> completePendingLoads(T model,
                                                                                boolean wasCached, JSONObject json) {
        synchronized (pendingLoads) {
            String id = buildKey(model.getClass(), model.getId());
            ArrayList<AbsCacheCallback> items = pendingLoads.get(id);
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).onLoaded(model, wasCached, json);
                }

                return pendingLoads.remove(id);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first joined privacy-3 home found in HashMap order, without any request.
     * Otherwise it calls onNotCached, requests that home, stores it through saveHome and delivers
     * it with the JSON.
     */
    @SuppressWarnings("unchecked")
    public void loadPrivateHome(final AbsCacheCallback callback) {
        synchronized (modelCache) {
            for (HashMap.Entry<String, AbsModel> entry : modelCache.entrySet()) {
                if (entry.getKey().startsWith("home_")
                        && ((AldeRioInfo) entry.getValue()).getJoinFlag() == 1
                        && ((AldeRioInfo) entry.getValue()).getPrivacy() == 3) {
                    callback.onLoaded(entry.getValue(), true, null);
                    return;
                }
            }
        }
        callback.onNotCached();
        AldeRioApi.getHomeByPrivacy(3, new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object requestTag, String errorMsg) {
                callback.onError(errorMsg);
            }

            @Override
            public void onSuccess(Object requestTag, JSONObject json) {
                AldeRioInfo home = new AldeRioInfo(json);
                // switchAccountCache() makes sure the home lands in the map of whichever user is
                // current when the answer arrives.
                switchAccountCache().saveHome(home);
                callback.onLoaded(home, false, json);
            }
        });
    }

    /**
     * Serves messages from rmsgCache only, which is never saved. A cached copy is delivered at
     * once and refreshed when it is at least one minute (60,000 ms) old; a copy with an update
     * time of 0 or below is never refreshed. The refreshed message arrives through a second
     * onLoaded with isFromCache false and json null.
     */
    public void loadRmsg(final long rmsgId, final AbsCacheCallback<Rmsg> callback) {
        boolean needRefresh = false;
        synchronized (rmsgCache) {
            Rmsg msg = (Rmsg) rmsgCache.get("rmsg_" + rmsgId);
            if (msg == null || (msg.getUpdateDataTime() > 0
                    && System.currentTimeMillis() - msg.getUpdateDataTime() >= 1 * 60 * 1000)) {
                needRefresh = true;
            }
            if (msg != null) {
                callback.onLoaded(msg, true, null);
            } else {
                callback.onNotCached();
            }
            if (needRefresh) {
                AldeRioApi.getRmsg(rmsgId, new RoomApi.MainThreadParsingCallback() {
                    @Override
                    public Object onSuccess(Object requestTag, JSONObject json) {
                        // The map entry is replaced before onResponse delivers the message.
                        Rmsg model = new Rmsg(json);
                        synchronized (rmsgCache) {
                            rmsgCache.put("rmsg_" + rmsgId, model);
                            return model;
                        }
                    }

                    @Override
                    public void onResponse(Object requestTag, Object result) {
                        callback.onLoaded((Rmsg) result, false, null);
                    }

                    @Override
                    public void onFailure(Object requestTag, String errorMsg) {
                        callback.onError(errorMsg);
                    }
                });
            }
        }
    }
}
