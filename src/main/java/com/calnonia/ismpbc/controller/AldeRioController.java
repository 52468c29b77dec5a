/*
 * Holds, for the logged-in account, an in-memory list of home info objects whose privacy value is
 * 6, loads it from a per-account file and writes it back. getInstance ties the static list to the
 * current user through initForAccount. mergeInfo replaces a cached entry by id but carries over
 * its members, flags and unread count, and saveCache writes a copy of the list from a scheduled
 * job. getInfo and the fetch methods answer from the list when they can; otherwise they request
 * the home or its members from the server, and getInfo sends homes with any other privacy value to
 * AldeRioCache. Member lookups, nickname and alias reads and writes, removals and syncPrivateInfos
 * all work on that shared static list.
 */
package com.calnonia.ismpbc.controller;

import android.content.ContentValues;
import android.content.Intent;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.plugin.im.ImDbHelper;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.FileUtil;
import com.calnonia.util.JsonUtil;

import app.account.BaseApplication;
import task.TaskScheduler;
import com.calnonia.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AldeRioController {

    /**
     * Receives the loaded home; every failure path calls onFailure with no detail.
     */
    public interface InfoCallback {
        void onInfoLoaded(AldeRioInfo info);
        void onFailure();
    }

    /**
     * realName and nickname are passed with the member, taken from getRealName and
     * getNameOnlyQuanNick for the requested home id.
     */
    public interface MemberCallback {
        void onMemberFound(AldeRioMember member, String realName, String nickname);
        void onFailure();
    }

    private static AldeRioController instance = new AldeRioController();
    /**
     * Account whose file the static list came from. Zero means none, which forces the next nonzero
     * account to reread its file.
     */
    private static long cachedAccountId;
    /**
     * Static and shared by all callers. An account change replaces the list instead of clearing
     * it, so references taken earlier still point at the old list.
     */
    private static ArrayList<AldeRioInfo> infoList;

    private AldeRioController() {

    }

    /**
     * Rechecks the current user id on every call, so an account switch swaps the list the next
     * time the controller is fetched.
     */
    public static synchronized AldeRioController getInstance() {
        return initForAccount(BaseApplication.getInstance().getUserId());
    }

    /**
     * Account 0 gets an empty list and resets cachedAccountId, so a later login rereads the file. A different account loads its
     * file, or starts empty if the file can't be read. The same account keeps the list already in
     * memory.
     */
    public static synchronized AldeRioController initForAccount(long accountId) {
        if (accountId == 0) {
            cachedAccountId = 0;
            infoList = new ArrayList<>();
        } else if (cachedAccountId != accountId) {
            cachedAccountId = accountId;
            String dir = FileUtil.getAccountDir(BaseApplication.getInstance(), accountId);
            String fileName = "PrivateQuanController_4";
            // Reads the object stored under the same name that saveCache passes to
            // FileUtil.saveObject. A null result falls through to an empty list.
            ArrayList<AldeRioInfo> list = (ArrayList<AldeRioInfo>) FileUtil.readObject(dir + fileName);
            if (list != null) {
                infoList = list;
                File file = new File(dir + fileName);
                ToastUtil.log("PrivateQuanController", "Cache Size = " + file.length());
            } else {
                infoList = new ArrayList<>();
            }
        } else if (infoList == null) {
            // Ensures infoList is non-null when the method returns.
            infoList = new ArrayList<>();
        }
        return instance;
    }

    /**
     * Caches only privacy value 6; any other value returns without touching the list. On an id
     * match the incoming object takes the old one's index but inherits its member list,
     * save-to-book, wait-to-do, top-message and top-face-chat flags and unread feed count, so a
     * fresh info fetch does not wipe locally kept data. On a miss the object is appended. Passing
     * false for makeSaveCall lets batch callers such as syncPrivateInfos save once at the end.
     */
    private void mergeInfo(AldeRioInfo info, boolean makeSaveCall) {
        if (info.getPrivacy() != 6)
            return;

        for (int i = 0; i < infoList.size(); i++) {
            if (infoList.get(i).getId() == info.getId()) {
                ArrayList<AldeRioMember> members = infoList.get(i).getMemberList();
                boolean save = infoList.get(i).isSaveToBook();
                boolean flag = infoList.get(i).isWaitToDoFlag();
                boolean topm = infoList.get(i).isTopMsgFlag();
                boolean topf = infoList.get(i).isTopFaceChatFlag();
                info.setMemberList(members);
                info.setSaveToBook(save);
                info.setWaitToDoFlag(flag);
                info.setTopMsgFlag(topm);
                info.setTopFaceChatFlag(topf);
                info.setUnreadFeedCount(infoList.get(i).getUnreadFeedCount());
                infoList.set(i, info);
                if (makeSaveCall) {
                    saveCache();
                }
                return;
            }
        }
        infoList.add(info);
        if (makeSaveCall) {
            saveCache();
        }
    }

    // ========== 数据拉取 ==========

    public void loadInfoAndMembers(long infoId, InfoCallback callback) {
        // Chains two async steps: the info comes from the cache or the server, then a member
        // request always follows. callback receives the info only after the members are parsed,
        // and a failure in either step reaches onFailure.
        getInfo(infoId, new InfoCallback() {
            @Override
            public void onInfoLoaded(AldeRioInfo info) {
                requestMembers(info, callback);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * 仅在成员列表为空或 forceLoad 为 true 时，后台静默刷新成员信息
     */
    public void loadMembersIfNeeded(long infoId, boolean forceLoad) {
        getInfo(infoId, new InfoCallback() {
            @Override
            public void onInfoLoaded(AldeRioInfo info) {
                // Example: a cached home with an empty member list triggers a fetch even when
                // forceLoad is false, while one that has members needs forceLoad true.
                if (forceLoad || info.getMemberList() == null || info.getMemberList().isEmpty()) {
                    fetchMembersSilently(info);
                }
            }

            @Override
            public void onFailure() {
                // 静默加载，不处理失败
            }
        });
    }

    /**
     * 拉取成员列表并更新缓存
     */
    public void fetchMembers(AldeRioInfo info, InfoCallback callback) {
        requestMembers(info, callback);
    }

    private void fetchMembersSilently(AldeRioInfo info) {
        requestMembers(info, null);
    }

    /**
     * callback is null for silent refreshes. The parsed list replaces the info's member list even
     * when the server's list is empty or missing. The callback runs before saveCache and the
     * update event.
     */
    private void requestMembers(AldeRioInfo info, InfoCallback callback) {
        AldeRioApi.requestHomeMembers(info.getId(), new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                JSONArray array = result.optJSONArray("list");
                try {
                    ArrayList<AldeRioMember> members = new ArrayList<>();
                    if (array != null && array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            members.add(AldeRioMember.homePersonJson(array.getJSONObject(j)));
                        }
                    }
                    info.setMemberList(members);
                    if (callback != null) callback.onInfoLoaded(info);
                    saveCache();
                    notifyGroupInfoUpdated(info.getId());
                } catch (Exception e) {
                    // A parsing error ends here with onFailure and leaves the member list
                    // unchanged, since setMemberList runs only after the loop.
                    e.printStackTrace();
                    if (callback != null) callback.onFailure();
                }
            }

            @Override
            public void onFailure(Object tag, String err) {
                if (callback != null) callback.onFailure();
            }
        });
    }

    // ========== 数据持久化 ==========

    public static void saveCache() {
        // Captures the account id when the save is requested. The job copies the list when it runs
        // and writes that copy, so the file write does not iterate the live list.
        final long accountId = cachedAccountId;
        Runnable job = new Runnable() {
            @Override
            public void run() {
                ArrayList<AldeRioInfo> data = new ArrayList<>(getInfoList());
                FileUtil.saveObject(BaseApplication.getInstance(), "PrivateQuanController_4", accountId, data);
            }
        };
        TaskScheduler.getInstance().schedule(112, job);
    }

    /**
     * Synchronized on the class like initForAccount, so readers see the list that the latest
     * account switch installed. The list it returns is the live one, not a copy.
     */
    private static synchronized ArrayList<AldeRioInfo> getInfoList() {
        return infoList;
    }

    /**
     * 合并群信息到缓存，并持久化到本地
     */
    public void saveInfo(AldeRioInfo info) {
        // Saves only when the privacy value is 6, because mergeInfo returns early otherwise.
        mergeInfo(info, true);
    }

    // ========== 昵称操作 ==========

    /**
     * 更新全局缓存中某成员在某空间内的昵称
     */
    public void updateMemberNickname(String nickname, long infoId, long accountId) {
        // Updates and saves only the first matching member. The nickname map on the simple profile
        // is keyed by home id. If the home is absent or the account is not a member, nothing
        // changes and nothing is saved.
        for (int i = 0; i < getInfoList().size(); i++) {
            if (getInfoList().get(i).getId() == infoId) {
                AldeRioInfo info = getInfoList().get(i);
                if (info.getMemberList() == null) continue;
                for (int j = 0; j < info.getMemberList().size(); j++) {
                    AldeRioMember m = info.getMemberList().get(j);
                    if (m.getAccountId() == accountId) {
                        m.getProfileSimple().getNicknameJsonMap().put(infoId, nickname);
                        saveCache();
                        return;
                    }
                }
            }
        }
    }

    /**
     * 更新指定 info 对象中某成员的昵称（不依赖全局缓存查找）
     */
    public void updateMemberNicknameIn(String nickname, AldeRioInfo info, long accountId) {
        // Unlike updateMemberNickname this does not call saveCache, so the change stays in memory
        // until some later save, and reaches the file only if the object is in the list.
        if (info.getMemberList() == null) return;
        for (int j = 0; j < info.getMemberList().size(); j++) {
            AldeRioMember m = info.getMemberList().get(j);
            if (m.getAccountId() == accountId) {
                m.getProfileSimple().getNicknameJsonMap().put(info.getId(), nickname);
                return;
            }
        }
    }

    // ========== 信息查找 ==========

    public AldeRioInfo findInfo(long infoId) {
        // Returns the live cached object, so changes a caller makes to it are included in later
        // saves.
        for (int i = 0; i < getInfoList().size(); i++) {
            AldeRioInfo temp = getInfoList().get(i);
            if (temp.getId() == infoId) {
                return temp;
            }
        }
        return null;
    }

    /**
     * 获取群信息，先查缓存，未命中则从服务器拉取
     */
    public void getInfo(long infoId, InfoCallback callback) {
        // A hit calls back before getInfo returns; a miss calls back later, from the request
        // callback.
        AldeRioInfo info = findInfo(infoId);
        if (info != null) {
            callback.onInfoLoaded(info);
            return;
        }

        AldeRioApi.requestHomeInfo(infoId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                AldeRioInfo info = new AldeRioInfo(result);
                // A value other than 6 gets one retain in AldeRioCache and never enters this list,
                // so a later getInfo for the same id misses findInfo and requests the home again.
                if (info.getPrivacy() == 6) {
                    mergeInfo(info, true);
                } else {
                    // Other homes (rooms, halls) are read from AldeRioCache.
                    AldeRioCache.getInstance().retain(info);
                }
                callback.onInfoLoaded(info);
            }

            @Override
            public void onFailure(Object tag, String err) {
                callback.onFailure();
            }
        });
    }

    // ========== 成员查找 ==========

    /**
     * 根据 infoId 和 accountId 查找成员
     */
    public AldeRioMember findMember(long infoId, long accountId) {
        // Returns null when the home is not cached, has no member list or lacks the account.
        return findMemberIn(findInfo(infoId), accountId);
    }

    /**
     * 在已知 info 对象中查找成员
     */
    public AldeRioMember findMemberIn(AldeRioInfo info, long accountId) {
        if (info == null || info.getMemberList() == null) return null;
        for (int j = 0; j < info.getMemberList().size(); j++) {
            AldeRioMember member = info.getMemberList().get(j);
            if (member.getAccountId() == accountId) {
                return member;
            }
        }
        return null;
    }

    /**
     * 按 infoId + accountId 查找成员，未命中缓存则从服务器拉取成员列表
     */
    public void fetchMember(long infoId, long accountId, MemberCallback callback) {
        // 1. 先查缓存
        AldeRioMember m = findMember(infoId, accountId);
        if (m != null) {
            callback.onMemberFound(m, m.getRealName(), m.getNameOnlyQuanNick(infoId));
            return;
        }

        // 2. 缓存未命中，从服务器拉取成员列表
        AldeRioApi.requestHomeMembers(infoId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                JSONArray array = result.optJSONArray("list");
                try {
                    if (array != null && array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            AldeRioMember m = AldeRioMember.homePersonJson(array.getJSONObject(j));
                            // The fetched members are not written to the cache, so every cache
                            // miss requests the list again. Only the first member whose getAid
                            // equals accountId is reported.
                            if (m.getAid() == accountId) {
                                callback.onMemberFound(m, m.getRealName(), m.getNameOnlyQuanNick(infoId));
                                return;
                            }
                        }
                    }
                    // Reached when the list is empty or missing, or has no matching member.
                    callback.onFailure();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Object tag, String err) {
                callback.onFailure();
            }
        });
    }

    /**
     * 获取某成员在某群内的显示名
     */
    public String getMemberNickname(long infoId, long accountId) {
        // Uses getNameConcernBackupConcernQuanNick for the home. Returns null when the home is not
        // cached or the account is not in its member list.
        for (int i = 0; i < getInfoList().size(); i++) {
            if (getInfoList().get(i).getId() == infoId) {
                AldeRioInfo info = getInfoList().get(i);
                if (info.getMemberList() == null) continue;
                for (int j = 0; j < info.getMemberList().size(); j++) {
                    AldeRioMember m = info.getMemberList().get(j);
                    if (m.getAccountId() == accountId) {
                        return m.getNameConcernBackupConcernQuanNick(infoId);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 从指定 info 对象中获取成员的显示名
     */
    public String getMemberNicknameIn(AldeRioInfo info, long accountId) {
        // Same lookup on a given object, whether or not it is cached; info must not be null.
        if (info.getMemberList() == null) return null;
        for (int j = 0; j < info.getMemberList().size(); j++) {
            AldeRioMember m = info.getMemberList().get(j);
            if (m.getAccountId() == accountId) {
                return m.getNameConcernBackupConcernQuanNick(info.getId());
            }
        }
        return null;
    }

    // ========== 列表操作 ==========

    public ArrayList<AldeRioInfo> copyInfoList() {
        // Shallow copy: callers can add or remove entries without affecting the cache, but the
        // info objects themselves are shared.
        return new ArrayList<>(getInfoList());
    }

    /**
     * Skips entries whose privacy value is not 6 and entries with no member list; returns true at
     * the first home that contains the account.
     */
    public boolean isMemberInPrivateInfo(long memberId) {
        for (int i = 0; i < getInfoList().size(); i++) {
            AldeRioInfo info = getInfoList().get(i);
            if (info.getPrivacy() != 6) {
                continue;
            }
            ArrayList<AldeRioMember> list = info.getMemberList();
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                AldeRioMember m = list.get(j);
                if (m.getAccountId() == memberId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从服务器同步隐私空间数据，移除服务器列表中不存在的空间
     */
    public void syncPrivateInfos() {
        // Requests the home list for privacy value 6. For each returned home it sets home_privacy
        // to 6 in the local database and merges the home without saving. It then drops every
        // cached home whose id the server did not return and saves once. Example: with a cache of
        // 1, 2, 3 and a server list of 2, 4, homes 1 and 3 are removed and 2 is kept; 4 is added
        // only if its parsed privacy is 6.
        AldeRioApi.requestHomeList(6, new RoomApi.MainThreadParsingCallback() {
            @Override
            public Object onSuccess(Object tag, JSONObject result) {
                try {
                    ArrayList<Long> idList = new ArrayList<>();
                    JSONArray array = JsonUtil.getValue(result, "list", JSONArray.class);
                    if (array != null && array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject json = array.getJSONObject(j);
                            AldeRioInfo info = new AldeRioInfo(json, false);
                            ContentValues values = new ContentValues();
                            values.put("home_privacy", 6);
                            ImDbHelper.updateHome(BaseApplication.getInstance(), info.getId(), values);
                            idList.add(info.getId());
                            mergeInfo(info, false);
                        }
                    }
                    for (int i = 0; i < getInfoList().size(); i++) {
                        boolean has = false;
                        AldeRioInfo info = getInfoList().get(i);
                        for (int k = 0; k < idList.size(); k++) {
                            // idList holds boxed Longs; the comparison with the primitive id
                            // unboxes, so ids are compared by value.
                            if (info.getId() == idList.get(k)) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            getInfoList().remove(i);
                            // Steps back after a removal so the element that moved into index i is
                            // checked too.
                            i--;
                        }
                    }
                    saveCache();
                } catch (Exception e) {
                    // An error while parsing or writing to the database skips the removal pass and
                    // the save, and homes merged before it stay in memory.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onFailure(Object tag, String err) {

            }

            @Override
            public void onResponse(Object tag, Object result) {

            }
        });
    }

    // ========== 通知 ==========

    public void notifyGroupInfoUpdated(long homeId) {
        // Posts an Intent on the default EventBus rather than sending a system broadcast, with the
        // home id under roomId.
        Intent intent = new Intent("com.calnonia.help.action.update.group.info");
        intent.putExtra("roomId", homeId);
        EventBus.getDefault().post(intent);
    }

    public void removeInfo(long infoId) {
        // Removes only the first match and does not save, so the file keeps the home until the
        // next saveCache.
        for (int i = 0; i < getInfoList().size(); i++) {
            if (getInfoList().get(i).getId() == infoId) {
                getInfoList().remove(i);
                return;
            }
        }
    }

    public AldeRioMember removeMember(long infoId, long accountId) {
        for (int i = 0; i < getInfoList().size(); i++) {
            // Notifies and saves whenever the home is cached, whatever removePerson returns, and
            // passes its result back.
            if (getInfoList().get(i).getId() == infoId) {
                AldeRioMember removed = getInfoList().get(i).removePerson(accountId);
                notifyGroupInfoUpdated(infoId);
                saveCache();
                return removed;
            }
        }
        return null;
    }

    // ========== 从服务器加载 ==========

    public void fetchInfo(long infoId) {
        // Refreshes with no caller notification.
        fetchInfoFromServer(infoId, null);
    }

    public void fetchInfoFromServer(long infoId, RoomApi.JsonCallback extraCallback) {
        AldeRioApi.requestHomeInfo(infoId, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                AldeRioInfo info = new AldeRioInfo(result);
                // Any privacy value other than 6 goes to extraCallback's onFailure and is cached
                // nowhere, unlike in getInfo.
                if (info.getPrivacy() != 6) {
                    if (extraCallback != null)
                        extraCallback.onFailure(tag, "群组类型错误");
                    return;
                }
                // Merges without saving and then starts the silent member fetch, whose success
                // path saves the whole cache. extraCallback gets the raw result without waiting
                // for the members.
                mergeInfo(info, false);
                fetchMembersSilently(info);
                if (extraCallback != null)
                    extraCallback.onSuccess(tag, result);
            }

            @Override
            public void onFailure(Object tag, String err) {
                if (extraCallback != null)
                    extraCallback.onFailure(tag, err);
            }
        });
    }

    /**
     * The nickname the account goes by in the home (its alias there), from the cached home or else
     * the home given; "" when none is set.
     */
    public String getAlias(AldeRioInfo homeInfo, long accountId) {
        if (homeInfo == null) {
            return "";
        }
        // Tries the cached object first, since saveAlias writes there, and falls back to the given
        // object when the account is not found in it.
        AldeRioInfo cached = findInfo(homeInfo.getId());
        AldeRioMember member = null;
        if (cached != null && cached.getMemberList() != null) {
            member = findMemberIn(cached, accountId);
        }
        if (member == null && homeInfo.getMemberList() != null) {
            member = findMemberIn(homeInfo, accountId);
        }
        if (member == null) {
            return "";
        }
        // Aliases are keyed by home id in the member's nickname map, so one member can have a
        // different alias in each home.
        String alias = member.getNicknameJsonMap().get(homeInfo.getId());
        return alias == null ? "" : alias;
    }

    /** Keeps the account's new alias in the cached home's member and saves the cache. */
    public void saveAlias(String alias, long homeId, long accountId) {
        // Does nothing when the home is not cached or has no members. It writes to the member's
        // own nickname map, not the simple-profile map that updateMemberNickname uses.
        AldeRioInfo info = findInfo(homeId);
        if (info == null || info.getMemberList() == null) {
            return;
        }
        AldeRioMember member = findMemberIn(info, accountId);
        if (member != null) {
            member.getNicknameJsonMap().put(homeId, alias);
            saveCache();
        }
    }
}
