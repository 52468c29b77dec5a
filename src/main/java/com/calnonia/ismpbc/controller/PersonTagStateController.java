/*
 * Keeps an in-memory, per-user copy of the person tag list and the person-to-tags map in static
 * fields, loads both from files when the user changes, and writes them back on a background task
 * after each change. Server results from AldeRioApi drive the updates: fetchTagList rebuilds both
 * structures while keeping locally assigned order values. The edit paths chain one server call per
 * step through callbacks and end in fetchTagList or, for reordering, in a local sort. getInstance
 * or getInstanceForUser must run first, since they create or load the static collections that the
 * instance methods read. Deletion goes through aboutToDelete flags, which deleteTags sets and
 * reorderTags consumes one node at a time.
 */
package com.calnonia.ismpbc.controller;

import android.content.Intent;
import android.text.TextUtils;

import app.account.BaseApplication;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.FileUtil;
import com.calnonia.util.StringUtil;
import com.calnonia.util.Logger;
import task.TaskScheduler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

//人物属性状态同步管理类。比如排列顺序，增删改等设置的保存管理
public class PersonTagStateController {
    /**
     * Tag nodes, sorted by order after fetchTagList and reorderTags; shared by every caller and
     * replaced whole by getInstanceForUser.
     */
    private static ArrayList<PersonTagNode> nodes;

    /**
     * Posts an Intent with action EVENT_UPDATE_TAGS on the default EventBus, so only EventBus
     * subscribers taking an Intent receive it; no Android broadcast is sent.
     */
    public void notifyTagsUpdated() {
        Intent intent = new Intent("EVENT_UPDATE_TAGS");
        EventBus.getDefault().post(intent);
    }

    /**
     * Values are space-separated tag names, trimmed when they are filled from the server.
     */
    private static HashMap<Long, String> personTagMap;//personId personTagNames

    private static PersonTagStateController instance = new PersonTagStateController();

    /**
     * User whose data the static fields hold; it starts at 0, so the first non-zero user always
     * triggers a disk read.
     */
    private static long cachedUserId;

    private PersonTagStateController() {
    }

    /**
     * Sorts ascending by order; equal orders compare as 0, so the stable Collections.sort keeps
     * their current relative positions.
     */
    private Comparator<PersonTagNode> orderComparator = new Comparator<PersonTagNode>() {
        @Override
        public int compare(PersonTagNode o1, PersonTagNode o2) {
            if (o1.getOrder() < o2.getOrder()) {
                return -1;
            } else if (o1.getOrder() > o2.getOrder()) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    //便签属性排列顺序的刷新
    public void refreshTags() {
        // Refreshes with no callback, so neither success nor errors are reported.
        fetchTagList(null);
    }

    public interface PersonTagCallback {
        void onSuccess();

        void onError(String errMsg);
    }

    public void fetchTagList(final PersonTagCallback callback) {
        AldeRioApi.getPersonTagList(new RoomApi.JsonCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject result) {
                try {
                    // Old nodes are kept only to carry their order values over to the rebuilt
                    // list, since no order is read from the response.
                    ArrayList<PersonTagNode> nodesCopy = new ArrayList<>();
                    nodesCopy.addAll(nodes);
                    // Clears the shared list in place, so the static field keeps the same list
                    // object.
                    nodes.clear();

                    JSONArray tagArray = result.optJSONArray("tagList");
                    if (tagArray != null && tagArray.length() > 0) {
                        for (int i = 0; i < tagArray.length(); i++) {
                            JSONObject node = tagArray.getJSONObject(i);
                            PersonTagNode n = new PersonTagNode();
                            // A missing count becomes 0 and missing strings become empty, so
                            // fetched nodes have non-null aids and personTag.
                            n.count = node.optInt("count");
                            n.aids = node.optString("aids");
                            n.personTag = node.optString("personTag");
                            nodes.add(n);
                        }
                    }

                    // Fetched nodes start at order 0 and applyOrder restores the old order of
                    // known tags, so new tags sort first: old A=1, B=2 with server list C, A, B
                    // gives C(0), A(1), B(2).
                    applyOrder(nodes, nodesCopy);
                    Collections.sort(nodes, orderComparator);

                    personTagMap.clear();
                    // getJSONObject throws when "personToTag" is absent. The catch below then
                    // skips saveCache and reports the error, though nodes have already been replaced.
                    JSONObject personTagMapJson = result.getJSONObject("personToTag");
                    Iterator<String> itKeys = personTagMapJson.keys();
                    while (itKeys.hasNext()) {
                        String key = itKeys.next();
                        // Non-numeric keys are skipped rather than failing the parse.
                        if (StringUtil.isNumeric(key)) {
                            long personId = Long.parseLong(key);
                            String personTag = personTagMapJson.optString(key);
                            personTagMap.put(personId, personTag.trim());
                        }
                    }
                    // Saves under the user captured in cachedUserId before the callback runs.
                    saveCache();
                    if (callback != null)
                        callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Object tag, String message) {

            }

            @Override
            public void onFailureDetail(Object tag, String message, String result) {
                // The raw result string, not message, is passed on as the error text.
                if (callback != null)
                    callback.onError(result);
            }
        });
    }

    /**
     * Serializable so that saveCache can write the whole list and getInstanceForUser can read it
     * back; order is set only locally, never from the server.
     */
    public static class PersonTagNode implements Serializable {
        private static final long serialVersionUID = 0L;
        private String aids = "";
        private int count;
        private int order;
        private String personTag = "";

        private boolean aboutToDelete;//是否准备删除该属性的标志位

        public String getAids() {
            return aids;
        }

        public int getCount() {
            return count;
        }

        public int getOrder() {
            return order;
        }

        public String getPersonTag() {
            return personTag;
        }

        public boolean isAboutToDelete() {
            return aboutToDelete;
        }

        public void setAboutToDelete(boolean aboutToDelete) {
            this.aboutToDelete = aboutToDelete;
        }

        public void setAids(String aids) {
            this.aids = aids;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPersonTag(String personTag) {
            this.personTag = personTag;
        }
    }

    /**
     * Returns the first node whose tag equals tag exactly (case-sensitive), or null.
     */
    public PersonTagNode findNodeByTag(String tag) {
        for (int i = 0; i < nodes.size(); i++) {
            PersonTagNode n = nodes.get(i);
            if (n.getPersonTag().equals(tag))
                return n;
        }
        return null;
    }

    public ArrayList<PersonTagNode> getAllNodes() {
        // Returns a new list holding the same node objects, so setters on them change the cached
        // nodes, while adding or removing entries does not.
        ArrayList<PersonTagNode> nodesCopy = new ArrayList<>(nodes);
        return nodesCopy;
    }

    public ArrayList<PersonTagNode> getNonEmptyNodes() {
        ArrayList<PersonTagNode> nodesCopy = new ArrayList<>(nodes);
        // Decrementing i after a removal makes the element that shifted into slot i get checked
        // too.
        for (int i = 0; i < nodesCopy.size(); i++) {
            if (nodesCopy.get(i).getCount() == 0) {
                nodesCopy.remove(i);
                i--;
            }
        }
        return nodesCopy;
    }

    /**
     * A null or an empty map entry both give an empty string, so callers never get null.
     */
    public String getTagNameOf(long personId) {
        String tagName = getTagMap().get(personId);
        if (TextUtils.isEmpty(tagName))
            tagName = "";
        return tagName.trim();
    }

    public void setPersonTags(final long personId, final List<String> tags, final PersonTagCallback callback) {
        String personTags = "";
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                // Appends a space after every tag and trims the end, e.g. [a, b] gives "a b"; null
                // or empty tags send an empty string.
                personTags += tags.get(i) + " ";
            }
            if (!TextUtils.isEmpty(personTags))
                personTags = personTags.trim();
        }

        AldeRioApi.updatePersonTags(personId, personTags, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                // On success the full list is fetched again, so nodes and personTagMap match the
                // server.
                fetchTagList(callback);
            }

            @Override
            public void onFailure(Object tag, String message) {

            }

            @Override
            public void onFailureDetail(Object tag, String message, String result) {
                callback.onError(result);
            }
        });
    }

    public static synchronized PersonTagStateController getInstance() {
        // Resolves the current user from BaseApplication, so after a user change the next call
        // loads that user's data.
        return getInstanceForUser(BaseApplication.getInstance().getUserId());
    }

    public static synchronized PersonTagStateController getInstanceForUser(long userId) {
        // User ID 0 gets fresh empty collections on every call and resets cachedUserId, so
        // nothing is read from disk and the next login reloads its cache.
        if (userId == 0) {
            cachedUserId = 0;
            nodes = new ArrayList<>();
            personTagMap = new HashMap<>();
            return instance;
        }

        // On a user switch both files are read; a null read result leaves an empty collection
        // rather than the previous user's data.
        if (cachedUserId != userId) {
            cachedUserId = userId;
            // File names match the ones saveCache passes to FileUtil.saveObject.
            String path = FileUtil.getUserDir(BaseApplication.getInstance(), userId) + "PersonTagStateController_2";
            ArrayList<PersonTagNode> obj = (ArrayList<PersonTagNode>) FileUtil.readObject(path);
            if (obj != null) {
                nodes = obj;
                Logger.debug("PersonTagStateController", "Cache Size = " + new File(path).length());
            } else
                nodes = new ArrayList<>();

            String path2 = FileUtil.getUserDir(BaseApplication.getInstance(), userId) + "PersonTagStateController_2_2";
            HashMap<Long, String> savedTagMap = (HashMap<Long, String>) FileUtil.readObject(path2);
            if (savedTagMap != null) {
                personTagMap = savedTagMap;
                Logger.debug("PersonTagStateController_2", "Cache Size = " + new File(path2).length());
            } else
                personTagMap = new HashMap<>();

        } else {
            // Same user: only collections that are still null are created, so loaded data is kept.
            if (nodes == null || personTagMap == null) {
                if (nodes == null)
                    nodes = new ArrayList<>();
                if (personTagMap == null)
                    personTagMap = new HashMap<>();
            }
        }
        return instance;
    }

    //批量修改的重命名标签内部业务逻辑
    private void renameTagForPersons(final String oldTag, final String tagName, final ArrayList<Long> addIDs,
                                     final ArrayList<Long> removeIDs, final PersonTagCallback callback) {
        // Handles one person per server call, taking IDs off the lists and recursing from
        // onSuccess; once both lists are empty it fetches the tag list again and reports through
        // callback.
        if ((addIDs == null || addIDs.isEmpty()) && (removeIDs == null || removeIDs.isEmpty())) {
            fetchTagList(callback);
            return;
        }

        // IDs in removeIDs are handled first and get tagName appended; IDs in addIDs come after
        // and get oldTag stripped.
        final boolean isRemoveItem = !removeIDs.isEmpty();
        long personId;
        if (isRemoveItem)
            personId = removeIDs.remove(0);
        else
            personId = addIDs.remove(0);

        // Reads the local map, which still holds the last fetched state, because it is only
        // refreshed at the end of the chain.
        String personTags = getTagMap().get(personId);
        if (isRemoveItem) {
            if (TextUtils.isEmpty(personTags))    //原本没有标签属性时直接设为该标签，否则追加到末尾
                personTags = tagName;
            else
                personTags = personTags + " " + tagName;
        } else {
            // Removes oldTag only as a whole space-delimited token and collapses the gaps;
            // Pattern.quote makes regex characters literal. For oldTag b, "a b ab" becomes "a ab".
            personTags = personTags.replaceAll("(?<!\\S)" + Pattern.quote(oldTag) + "(?!\\S)", "").replaceAll("\\s+", " ");
            personTags = StringUtil.trimSeparator(personTags, " ");
        }
        final String personTagsCopy = personTags;

        AldeRioApi.updatePersonTags(personId, personTagsCopy, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                renameTagForPersons(oldTag, tagName, addIDs, removeIDs, callback);
            }

            @Override
            public void onFailure(Object tag, String message) {

            }

            @Override
            public void onFailureDetail(Object tag, String message, String result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Reads under the class lock, the same monitor getInstanceForUser holds while it replaces the
     * field.
     */
    private static HashMap<Long, String> getTagMap() {
        synchronized (PersonTagStateController.class) {
            return personTagMap;
        }

    }

    public static void saveCache() {
        // The user is captured now, so a later user switch does not redirect this write.
        final long userId = cachedUserId;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The node list is copied when the task runs, not when saveCache is called; the
                // map is written as it stands.
                ArrayList<PersonTagNode> nodesSnapshot = new ArrayList<>(getNodes());
                FileUtil.saveObject(BaseApplication.getInstance(), "PersonTagStateController_2", userId, nodesSnapshot);
                FileUtil.saveObject(BaseApplication.getInstance(), "PersonTagStateController_2_2", userId, personTagMap);
            }
        };
        TaskScheduler.getInstance().execute(116, runnable);
    }

    /**
     * Static synchronized, so it shares the class monitor with getInstanceForUser and getTagMap.
     */
    private static synchronized ArrayList<PersonTagNode> getNodes() {
        return nodes;
    }

    //对比该标签原有的aids与新的aids，逐个更新相关人员的标签属性
    private void syncTagAids(final String oldTag, final String tagName,
                             final String aids, final PersonTagCallback callback) {
        // Takes the aids of the last node named tagName; stays empty if no such node exists.
        String orignAids = "";
        for (int i = 0; i < nodes.size(); i++) {
            PersonTagNode n = nodes.get(i);
            if (n.getPersonTag().equals(tagName)) {
                orignAids = n.getAids();
            }
        }

        // Neither side has members, so nothing needs changing except a refresh.
        if (TextUtils.isEmpty(orignAids) && TextUtils.isEmpty(aids)) {
            fetchTagList(callback);
            return;
        }

        String[] orignAidsSplit = orignAids.split("[,]+");//如果oldAids=“”,split后length=1
        // Only a string made of commas alone, such as ",,", splits to length 0.
        if (orignAidsSplit.length == 0) {
            fetchTagList(callback);
            return;
        }

        String[] newAidsArray = aids.split(",");
        ArrayList<String> newAidsList = new ArrayList<>(Arrays.asList(newAidsArray));

        // Previous members missing from the new list: old 1,2,3 and new 2,3,4 give [1], which
        // later has oldTag stripped.
        final ArrayList<Long> addIDs = new ArrayList<>();
        for (int i = 0; i < orignAidsSplit.length; i++) {
            String aid = orignAidsSplit[i];
            if (!TextUtils.isEmpty(aid) && !newAidsList.contains(aid)) addIDs.add(Long.parseLong(aid));
        }

        final ArrayList<Long> removeIDs = new ArrayList<>();
        // Removes previous members from the new list, so the newcomers remain, [4] in the same
        // example, and get tagName appended; remove(Object) drops one occurrence per match, so a
        // duplicated new ID can stay.
        for (int i = 0; i < orignAidsSplit.length; i++) {
            String aid = orignAidsSplit[i];
            if (!TextUtils.isEmpty(aid) && newAidsList.contains(aid)) newAidsList.remove(aid);
        }
        for (int i = 0; i < newAidsList.size(); i++) {
            if (!TextUtils.isEmpty(newAidsList.get(i)))
                removeIDs.add(Long.parseLong(newAidsList.get(i)));
        }

        renameTagForPersons(oldTag, tagName, addIDs, removeIDs, callback);
    }

    //批量修改标签属性本地关联的人员的时候触发
    private void updateAidsWithIds(final String oldTag, final String tagName, final List<Long> ids, final PersonTagCallback callback) {
        // Joined with commas so syncTagAids can split them the same way as node aids.
        String aids = StringUtil.join(ids, ",");
        syncTagAids(oldTag, tagName, aids, callback);
    }

    //修改标签属性关联的人员
    private void renameTag(final String oldTag, final String tagName, final List<Long> ids,
                           final PersonTagCallback callback) {
        final String aids = StringUtil.join(ids, ",");
        // Creates the tag with its members on the server, then syncs each person; for a tag not
        // yet in nodes every id lands in removeIDs and gets tagName appended.
        AldeRioApi.createPersonTag(tagName, aids, new RoomApi.JsonCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                syncTagAids(oldTag, tagName, aids, callback);
            }

            @Override
            public void onFailure(Object tag, String message) {

            }

            @Override
            public void onFailureDetail(Object tag, String message, String result) {
                callback.onError(result);
            }
        });
    }

    /**
     * Deletes flagged nodes one per server call, recursing after each; once none are left it
     * numbers the given list 1..n, copies those orders onto the cached nodes by tag and sorts
     * them. The nodes parameter shadows the static field.
     */
    private void reorderTags(final ArrayList<? extends PersonTagNode> nodes,
                             final PersonTagCallback callback) {
        PersonTagNode deleteNode = findNodeAboutToDelete();
        if (deleteNode == null) {
            for (int i = 0; i < nodes.size(); i++)
                nodes.get(i).setOrder(i + 1);
            // Matching is by tag name, so cached nodes absent from the given list keep their old
            // order.
            applyOrder(getNodes(), nodes);
            Collections.sort(getNodes(), orderComparator);
            saveCache();
            callback.onSuccess();
        } else {
            final PersonTagNode node = deleteNode;
            AldeRioApi.deletePersonTag(node.getPersonTag(), new RoomApi.JsonCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject result) {
                    // Removing the node from the cached list means findNodeAboutToDelete cannot
                    // return it again on the next round.
                    PersonTagStateController.getNodes().remove(node);
                    saveCache();
                    reorderTags(nodes, callback);
                }

                @Override
                public void onFailure(Object tag, String message) {

                }

                @Override
                public void onFailureDetail(Object tag, String message, String result) {
                    if (callback != null) callback.onError(result);
                }
            });
        }
    }

    /**
     * For each source node, copies its order to the first destination node with the same tag;
     * destination nodes with no match keep their order.
     */
    private void applyOrder(ArrayList<? extends PersonTagNode> dst,
                            ArrayList<? extends PersonTagNode> src) {
        for (int i = 0; i < src.size(); i++) {
            for (int j = 0; j < dst.size(); j++) {
                if (dst.get(j).getPersonTag().equals(src.get(i).getPersonTag())) {
                    dst.get(j).setOrder(src.get(i).getOrder());
                    break;
                }
            }
        }
    }

    //找到准备删除的标签
    private PersonTagNode findNodeAboutToDelete() {
        // Returns the first flagged node in list order, or null.
        for (int i = 0; i < getNodes().size(); i++) {
            if (getNodes().get(i).isAboutToDelete())
                return getNodes().get(i);
        }
        return null;
    }

    //标签批量修改操作
    public void renameTagSync(final String oldTag, final String tagName,
                              final List<Long> ids, final PersonTagCallback callback) {
        // An empty oldTag creates a new tag, an unchanged name only changes members, and any other
        // name is renamed on the server before the members are synced.
        if (TextUtils.isEmpty(oldTag)) {
            renameTag(oldTag, tagName, ids, callback);
        } else {
            if (tagName.equals(oldTag)) {
                updateAidsWithIds(oldTag, tagName, ids, callback);
            } else {
                //调用API修改tagName
                AldeRioApi.renamePersonTag(oldTag, tagName, new RoomApi.JsonCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject result) {
                        // Renames the matching local nodes and saves them, so syncTagAids finds
                        // the previous aids under the new name.
                        for (int i = 0; i < nodes.size(); i++) {
                            PersonTagNode n = nodes.get(i);
                            if (n.getPersonTag().equals(oldTag)) {
                                n.setPersonTag(tagName);
                            }
                        }
                        saveCache();
                        updateAidsWithIds(oldTag, tagName, ids, callback);
                    }

                    @Override
                    public void onFailure(Object tag, String message) {

                    }

                    @Override
                    public void onFailureDetail(Object tag, String message, String result) {
                        callback.onError(result);
                    }
                });
            }
        }
    }

    //删除不在nodes中的标签属性，并按nodes的顺序重新排列
    public void deleteTags(final ArrayList<? extends PersonTagNode> nodes, final PersonTagCallback callback) {
        // Flags every cached node, then unflags those whose tag appears in the given list, so
        // reorderTags deletes only tags missing from it; the static list is named through the
        // class because the parameter shadows it.
        for (int i = 0; i < PersonTagStateController.nodes.size(); i++) {
            PersonTagStateController.PersonTagNode pn = PersonTagStateController.nodes.get(i);
            pn.setAboutToDelete(true);
            for (int j = 0; j < nodes.size(); j++) {
                PersonTagStateController.PersonTagNode aid = nodes.get(j);
                if (aid.getPersonTag().equals(pn.getPersonTag())) {
                    pn.setAboutToDelete(false);
                    break;
                }
            }
        }
        reorderTags(nodes, callback);
    }
}
