/*
 * Caches chat group records for the logged-in user in three static maps: groups keyed by group id
 * and saved to a per-user file, groups that carry a lianyi id, and a temporary map that findGroup
 * consults last. getInstance swaps the caches when the login id changes and empties them when it
 * is 0. refreshGroup fetches a group through RoomApi, merges the previously cached copy, stores
 * it, schedules a background save and broadcasts an update. updateOrInsertGroup does the same for
 * a group the caller already holds, and also updates the matching conversation rows through the
 * content resolver.
 */
package com.calnonia.plugin.im;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import app.account.BaseApplication;
import app.config.ServerUrls;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StringUtil;
import task.TaskScheduler;
import org.json.JSONObject;
import com.calnonia.util.ToastUtil;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ChatGroupManager {
    /**
     * Application instance taken in the constructor; refreshGroup uses it to send its broadcast.
     */
    private Context context;
    /**
     * Keyed by the decimal group id string; the only map read from and written to the
     * "chatGroupMap_13.tx" user file.
     */
    private static HashMap<String, ChatGroup> groupMap;
    private static HashMap<String, ChatGroup> fallbackGroupMap;
    /**
     * Keyed by id strings and never persisted: reloadCache and a logout both replace it with an
     * empty map, so its entries last only while the same user stays cached.
     */
    private static HashMap<String, ChatGroup> lianyiGroupMap;
    /**
     * Login id the three maps belong to; getInstance compares it with the current login id to
     * decide whether to reload.
     */
    private static long userId = 0;
    private static ChatGroupManager instance;

    static {
        new StringBuilder().append(ServerUrls.baseUrlSlash).append("room/getRoom.jsp");
        instance = new ChatGroupManager();
    }

    private ChatGroupManager() {
        context = BaseApplication.getInstance();
        userId = BaseApplication.getInstance().getUserId();
        reloadCache();
    }

    public static HashMap<String, ChatGroup> loadGroupMap(Context context,
                                                          long userId) {
        return (HashMap<String, ChatGroup>) FileUtil
                .readUserObject(context, "chatGroupMap_13.tx", userId);
    }

    /**
     * HashMap.clone is shallow, so the background writer serialises a separate map object while
     * the ChatGroup values stay shared with the live map.
     */
    private synchronized HashMap<String, ChatGroup> copyGroupMap() {
        return (HashMap<String, ChatGroup>) getGroupMap().clone();
    }

    public static ChatGroupManager getInstance() {
        long curLoginId = BaseApplication.getInstance().getUserId();
        // Logged out: all three maps are replaced with empty ones on every call. userId is left as
        // it was, so if the same id logs in again, the final branch finds groupMap non-null and
        // the file is not re-read.
        if (curLoginId == 0) {
            groupMap = new HashMap<String, ChatGroup>();
            fallbackGroupMap = new HashMap<String, ChatGroup>();
            lianyiGroupMap = new HashMap<String, ChatGroup>();
            new HashMap<String, ChatGroup>();
        } else if (userId != curLoginId) {
            userId = curLoginId;
            reloadCache();
        } else {
            if (groupMap == null) {
                groupMap = new HashMap<String, ChatGroup>();
                fallbackGroupMap = new HashMap<String, ChatGroup>();
                lianyiGroupMap = new HashMap<String, ChatGroup>();
                new HashMap<String, ChatGroup>();
            }
        }
        return instance;
    }

    public static void reloadCache() {
        HashMap<String, ChatGroup> cache;
        // A null read (no file or unreadable) falls back to an empty map; the lianyi and temporary
        // maps always start empty.
        cache = loadGroupMap(BaseApplication.getInstance(), userId);
        if (cache == null) {
            cache = new HashMap<String, ChatGroup>();
        }
        groupMap = cache;
        fallbackGroupMap = new HashMap<String, ChatGroup>();
        lianyiGroupMap = new HashMap<String, ChatGroup>();
        new HashMap<String, ChatGroup>();
    }

    private void saveGroupMap(final Context context, final long userId) {
        // The copy is taken when the task runs, not when it is scheduled, so puts made in between
        // are included in that write.
        Runnable runable = new Runnable() {

            @Override
            public void run() {
                FileUtil.writeUserObject(context, "chatGroupMap_13.tx", userId,
                        copyGroupMap());
            }
        };
        TaskScheduler.getInstance().execute(102, runable);
    }

    /**
     * 发送一个更新群组信息的广播
     *
     * @param context
     * @param chatGroup
     */
    public static void sendGroupUpdateBroadcast(Context context,
                                                ChatGroup chatGroup) {
        // Nothing is sent for a null context, a null group or a non-positive id; the intent
        // carries only the action and no group data.
        if (context != null && chatGroup != null && chatGroup.getId() > 0) {
            Intent updateUserInfoIntent = new Intent();
            updateUserInfoIntent
                    .setAction("com.calnonia.action.im.update_group_info");
            context.sendBroadcast(updateUserInfoIntent);
        }
    }

    /**
     * 更新数据库记录的群组信息
     *
     * @param context
     */
    public static void updateGroupInDatabase(final Context context,
                                             final long userId, final ChatGroup chatGroup) {
        // A group without a name is skipped entirely. Otherwise each call starts its own thread,
        // and the member count is written only when the member list is non-null.
        if (chatGroup == null || StringUtil.isEmpty(chatGroup.getName())) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues(2);
                values.put("imgroupname", chatGroup.getName());
                if (chatGroup != null && chatGroup.getMembers() != null) {
                    values.put("imgroupnum", Integer.valueOf(chatGroup.getMembers().size()));
                }
                // Touches only conversation rows whose account id and group id both match, passed
                // as decimal strings.
                context.getContentResolver().update(
                        ImConversationUri.getConversationUri(context), values,
                        "accountid =? and imgroupid =?",
                        new String[]{userId + "", chatGroup.getId() + ""});
            }
        }).start();
    }

    public void requestGroup(Context context, long groupId, int i,
                             RoomApi.JsonCallback l) {
        // context and i are not used; only groupId and the callback reach RoomApi.getRoom.
        RoomApi.getRoom(groupId, l);
    }

    /**
     * 从服务端获取群信息，然后保存到本地文件和内存
     *
     * @param groupId:要获取群组的id
     * @param type
     * @param callback
     */
    public void refreshGroup(final long groupId, final int type, final ChatGroupCallback callback) {
        requestGroup(context, groupId, type, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object requester, JSONObject response) {
                ChatGroup curChatGroup = new ChatGroup(response);
                // Only the main map is checked for an earlier copy, so cached details survive a
                // refresh only for groups stored there.
                ChatGroup oldChatGroup = getGroupMap().get(groupId + "");

                RoomApi.saveGroupInfo(context, response);

                if (oldChatGroup != null) {
                    curChatGroup.mergeInfo(oldChatGroup);
                }
                // Unlike updateOrInsertGroup, a group with a lianyi id is keyed here by groupId,
                // not by its lianyi id.
                if (curChatGroup.getLianyiId() > 0) {
                    lianyiGroupMap.put(groupId + "", curChatGroup);
                } else {
                    getGroupMap().put(groupId + "", curChatGroup);
                }
                // The main map is saved even when the result went into the lianyi map, which is
                // never written to the file.
                saveGroupMap(BaseApplication.getInstance(), userId);

                Intent updateUserInfoIntent = new Intent(
                        "com.calnonia.action.im.update_group_info");
                context.sendBroadcast(updateUserInfoIntent);

                ChatGroupCallback listener = callback;
                if (listener != null) {
                    // The login id handed over is the static userId at the time the response
                    // arrives.
                    listener.onSuccess(userId, curChatGroup, groupId);
                }
            }

            @Override
            public void onFailure(Object requester, String msg) {
                // The failure message is dropped; the callback only learns that the request
                // failed.
                ChatGroupCallback listener = callback;
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }

    /**
     * 寻找他人群资料
     *
     * @param groupId
     * @param uid
     * @return
     */
    public GroupMember findGroupMember(long groupId, long uid) {
        ChatGroup group = getGroup(groupId);
        // Returns null when no cache holds the group, without triggering a request.
        return group == null ? null : group.findMember(uid);
    }

    public ChatGroup getGroup(long gid) {
        return findGroup(gid);
    }

    public synchronized HashMap<String, ChatGroup> getGroupMap() {
        return groupMap;
    }

    public ChatGroup getTempGroup(String gid) {
        return fallbackGroupMap.get(gid);
    }

    public ChatGroup getLianyiGroup(long lianyiId) {
        return lianyiGroupMap.get(lianyiId + "");
    }

    public boolean hasLianyiGroup(long lianyiId) {
        return getLianyiGroup(lianyiId) != null;
    }

    /**
     * 该方法第一次启动时，只能实现异步获取，同步获取用findGroup
     *
     * @param groupId:groupId = 群组ID 或 联艺ID
     * @param type
     * @param callback
     * @return
     */
    public ChatGroup getOrFetchGroup(long userId, long groupId, int type,
                                     ChatGroupCallback callback) {
        return getGroupWithCallback(userId, groupId, type, false, callback);
    }

    /**
     * @param groupId
     * @param forceFresh: true强制刷新
     * @param callback
     */
    public ChatGroup getGroupWithCallback(final long userId, final long groupId, int type,
                                          final boolean forceFresh, ChatGroupCallback callback) {
        // forceFresh always requests and returns whatever is cached now, possibly null or stale. A
        // callback without forceFresh requests only on a cache miss. With neither, the lookup
        // stays purely local. For example, forceFresh false, callback set, group cached: the group
        // is returned and the callback is never called.
        if (forceFresh || callback != null) {
            ChatGroup localGroup = findGroup(groupId);
            if (localGroup == null || forceFresh) {
                refreshGroup(groupId, type, callback);
            }
            return localGroup;
        } else {
            return findGroup(groupId);
        }
    }

    /**
     * 寻找群组资料，无网络请求，有可能为null
     *
     * @param groupId：可以是联艺ID，或是群ID
     * @return
     */
    public ChatGroup findGroup(long groupId) {
        // The lookup order is the main map, then the lianyi map under the same number, then the
        // temporary map. The first non-null hit wins.
        ChatGroup group = getGroupMap().get(groupId + "");
        if (group == null) {
            group = getLianyiGroup(groupId);
        }
        return group == null ? getTempGroup(groupId + "") : group;
    }

    public void putLianyiGroup(long lianyiId, ChatGroup group) {
        lianyiGroupMap.put(lianyiId + "", group);
    }

    /**
     * 更新或者插入新的群组资料
     *
     * @param context
     * @param chatGroup
     */
    public void updateOrInsertGroup(Context context, ChatGroup chatGroup) {
        // Null groups and ids of 0 or below are only logged and skipped, so none of the steps
        // below run for them.
        if (chatGroup == null || chatGroup.getId() <= 0) {
            ToastUtil.log("IM",
                    "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
            return;
        }

        // A positive lianyi id routes the group to the lianyi map under that lianyi id, so
        // findGroup finds it by lianyi id but not by group id.
        if (chatGroup.getLianyiId() > 0) {
            lianyiGroupMap.put(chatGroup.getLianyiId() + "", chatGroup);
        } else {
            getGroupMap().put(chatGroup.getId() + "", chatGroup);
        }

        // The database update and the file save run off the calling thread, while the broadcast
        // below is sent right away, so receivers may run before either has finished.
        updateGroupInDatabase(context, userId, chatGroup);
        saveGroupMap(context, userId);
        sendGroupUpdateBroadcast(context, chatGroup);
    }

    /**
     * Stores and saves like updateOrInsertGroup but skips the conversation-row update and the
     * broadcast.
     */
    public void updateGroupCache(Context context, ChatGroup chatGroup) {
        if (chatGroup == null || chatGroup.getId() <= 0) {
            ToastUtil.log("IM",
                    "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
            return;
        }

        if (chatGroup.getLianyiId() > 0) {
            lianyiGroupMap.put(chatGroup.getLianyiId() + "", chatGroup);
        } else {
            getGroupMap().put(chatGroup.getId() + "", chatGroup);
        }
        saveGroupMap(context, userId);
    }

    public interface ChatGroupCallback {

        void onSuccess(long loginId, ChatGroup group, long groupId);

        void onFail();
    }
}
