/*
 * Groups notification nodes into lists inside one map. addNotification uses the notification type
 * as the map key, so each list holds one kind of notification. addNotification chooses the node
 * class by type and decides whether the node is appended or replaces an earlier node from the same
 * account. The other methods find a node by uid across every list to change its state, delete it,
 * fetch it or mark it read, and the unread count walks all lists. Serializable so the whole map
 * can be written to the account file that NotificationManager2 reads.
 */
package com.calnonia.ismpbc.room.notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationRoom implements Serializable {
    private static final long serialVersionUID = 0l;

    private HashMap<Long, ArrayList<NotificationNode>> roomMap;

    public NotificationRoom() {
        roomMap = new HashMap<>();
    }

    // 添加任何消息
    private int add(long roomId, NotificationNode item) {
        // An existing but empty list is swapped for a new one; in either case the list is put back
        // through setInternal.
        ArrayList<NotificationNode> l = roomMap.get(roomId);
        if (l == null || l.isEmpty()) {
            l = new ArrayList<>();
        }
        l.add(item);
        setInternal(roomId, l);
        return 1;
    }

    //以用户为区分保留唯一的一条消息
    private int addNoSame(long roomId, NotificationNode item) {
        int state;
        ArrayList<NotificationNode> l = roomMap.get(roomId);
        if (l == null || l.isEmpty()) {
            ArrayList<NotificationNode> l2 = new ArrayList<>();
            l2.add(item);
            setInternal(roomId, l2);
            return 1;
        }
        for (int i = 0; i < l.size(); i++) {
            NotificationNode n = l.get(i);
            if (n.getAccountId() == item.getAccountId()) {
                state = n.isRead() ? 1 : 0;
                l.set(i, item);
                setInternal(roomId, l);
                return state;
            }
        }
        l.add(item);
        setInternal(roomId, l);
        return 1;
    }

    /**
     * Synchronized on this room, the same lock deleteNotification holds; the other methods read
     * and modify the lists without it.
     */
    private synchronized void setInternal(long roomId, ArrayList<NotificationNode> l) {
        roomMap.put(roomId, l);
    }

    public NotificationNode addNotification(long notificationType, JSONObject jsonObjectMsg) {
        int result;
        NotificationNode notificationNode = null;

        // Types 210021 to 210024 and types 210013 and 210014 get subclass nodes and are always
        // appended. Of the remaining types, only 210001, 210007 and 210011 keep one node per
        // account.
        if (notificationType >= 210021 && notificationType <= 210024) {
            notificationNode = new NotificationHugInfoNode(notificationType, jsonObjectMsg);
            result = add(notificationType, notificationNode);
        } else if (notificationType == 210013 || notificationType == 210014) {
            notificationNode = new NotificationAddFriendWithOtherGroupMemberNode(notificationType, jsonObjectMsg);
            result = add(notificationType, notificationNode);
        } else {
            notificationNode = new NotificationNode(notificationType, jsonObjectMsg);
            result = (notificationType == 210007 || notificationType == 210001 || notificationType == 210011) ? addNoSame(notificationType, notificationNode) : add(notificationType, notificationNode);
        }
        // Null tells the caller that no new unread notification was added, which happens only when
        // addNoSame replaced an unread node; the replacement is still stored.
        return result == 0 ? null : notificationNode;
    }

    /**
     * Stops at the first node with a matching uid, so only one node changes even if several share
     * a uid.
     */
    public void changeNotificationState(String uid, NotificationConstants.State state) {
        for (Map.Entry<Long, ArrayList<NotificationNode>> entry : roomMap.entrySet()) {
            long roomId = entry.getKey();
            ArrayList<NotificationNode> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                NotificationNode n = list.get(i);
                if (n.getUid().equals(uid)) {
                    n.setState(state);
                    setInternal(roomId, list);
                    return;
                }
            }
        }
    }

    /**
     * Removes only the first match and returns whether anything was removed; an emptied list stays
     * in the map under its key.
     */
    public synchronized boolean deleteNotification(String uid) {
        for (Map.Entry<Long, ArrayList<NotificationNode>> entry : roomMap.entrySet()) {
            long roomId = entry.getKey();
            ArrayList<NotificationNode> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                NotificationNode n = list.get(i);
                if (n.getUid().equals(uid)) {
                    list.remove(i);
                    setInternal(roomId, list);
                    return true;
                }
            }
        }
        return false;
    }

    public NotificationNode getNotificationNode(String uid) {
        Collection<ArrayList<NotificationNode>> c = roomMap.values();
        if (c == null || c.size() == 0) {
            return null;
        }
        for (ArrayList<NotificationNode> notificationNodes : c) {
            if (notificationNodes == null || notificationNodes.isEmpty()) {
                continue;
            }
            for (int i = 0; i < notificationNodes.size(); i++) {
                NotificationNode item = notificationNodes.get(i);
                if (item.getUid().equals(uid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * A key of 0 merges every list in the map's iteration order. The result is always a new list,
     * so adding or removing entries in it leaves the stored lists as they were, although the nodes
     * themselves are shared.
     */
    public ArrayList<NotificationNode> getNotificationNodeList(long roomId) {
        ArrayList<NotificationNode> l = new ArrayList<>();
        if (roomId == 0) {
            Collection<ArrayList<NotificationNode>> c = roomMap.values();
            if (c == null || c.size() == 0) {
                return l;
            }
            for (ArrayList<NotificationNode> notificationNodes : c) {
                l.addAll(notificationNodes);
            }
        } else {
            if (roomMap.get(roomId) != null) {
                l.addAll(roomMap.get(roomId));
            }
        }
        return l;
    }

    public int getUnReadNotificationCount() {
        int count = 0;
        Collection<ArrayList<NotificationNode>> c = roomMap.values();
        if (c == null || c.size() == 0) {
            return count;
        }
        for (ArrayList<NotificationNode> notificationNodes : c) {
            if (notificationNodes == null || notificationNodes.isEmpty()) {
                continue;
            }
            for (int i = 0; i < notificationNodes.size(); i++) {
                NotificationNode item = notificationNodes.get(i);
                if (!item.isRead()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns true only when the node was unread before this call; an already-read node and an
     * unknown uid both return false.
     */
    public boolean read(String uid) {
        boolean flag = false;
        for (Map.Entry<Long, ArrayList<NotificationNode>> entry : roomMap.entrySet()) {
            long roomId = entry.getKey();
            ArrayList<NotificationNode> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                NotificationNode n = list.get(i);
                if (n.getUid().equals(uid)) {
                    flag = n.isRead();
                    n.setIsRead(true);
                    return !flag;
                }
            }
        }
        return false;
    }

    /**
     * Marks nodes on every list as read, which brings getUnReadNotificationCount to 0.
     */
    public void readAll() {
        for (Map.Entry<Long, ArrayList<NotificationNode>> entry : roomMap.entrySet()) {
            long roomId = entry.getKey();
            ArrayList<NotificationNode> list = entry.getValue();
            for (int i = 0; i < list.size(); i++) {
                NotificationNode n = list.get(i);
                n.setIsRead(true);
            }
        }
    }
}
