/*
 * Holds one group's fields, its member, discussion and notice lists, and client-only state.
 * mergeInfo(JSONObject) overlays only the keys a server reply contains, so a partial reply leaves
 * the other fields untouched. mergeInfo(ChatGroup) then fills what is still unset from a
 * previously kept copy and carries over the local state. findMember, getMemberAdminFlag and
 * findDiscuss search the lists linearly, and mergeNotices folds fetched notices in by id.
 */
package com.calnonia.plugin.im;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat group (room) as the client keeps it: its info from room/getRoom, its members, the @all
 * uses left, and whether its panel is shown expanded.
 */
public class ChatGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String logo;
    private String desc;
    private String address;
    private double lat;
    private double lng;
    private int privacy;
    private int roomType;
    private long lianyiId;
    /**
     * Set from "atAllRemain". When merged with an older copy, the larger of the two counts is
     * kept.
     */
    private int atAllLeftTimes;
    /**
     * Never read from JSON; mergeInfo(ChatGroup) copies it from the older copy.
     */
    private boolean expand;
    /**
     * Starts empty rather than null, but mergeInfo(ChatGroup) may assign the older copy's list
     * object, which both groups then share.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();
    private ArrayList<ChatDiscuss> discusses = new ArrayList<>();
    private ArrayList<Notice> notices = new ArrayList<>();
    /** In a linked (lianyi) group: the original ids of the peer and of me. */
    private long oriTargetIdWhenLianyi;
    private long oriMyIdWhenLianyi;

    public ChatGroup() {
    }

    public ChatGroup(JSONObject json) {
        // Members are taken whenever this JSON has a member list.
        mergeInfo(json, true);
    }

    /**
     * Takes the fields present in the JSON; the member list ("memberList" or "list") replaces
     * the current one when withMembers and the JSON has one.
     */
    public void mergeInfo(JSONObject json, boolean withMembers) {
        // A null reply changes nothing.
        if (json == null) {
            return;
        }
        // Each has() check keeps the current value when the key is absent, so a reply carrying
        // only some keys updates only those fields.
        if (json.has("id")) {
            id = json.optLong("id");
        }
        if (json.has("name")) {
            name = json.optString("name");
        }
        if (json.has("logo")) {
            logo = json.optString("logo");
        }
        if (json.has("des")) {
            desc = json.optString("des");
        }
        if (json.has("address")) {
            address = json.optString("address");
        }
        if (json.has("lat")) {
            lat = json.optDouble("lat", 0);
        }
        if (json.has("lng")) {
            lng = json.optDouble("lng", 0);
        }
        if (json.has("privacy")) {
            privacy = json.optInt("privacy");
        }
        if (json.has("type")) {
            roomType = json.optInt("type");
        }
        // Both "type" and "roomType" set roomType; when both are present, "roomType" wins because
        // it is read second.
        if (json.has("roomType")) {
            roomType = json.optInt("roomType");
        }
        if (json.has("lianyiId")) {
            lianyiId = json.optLong("lianyiId");
        }
        if (json.has("atAllRemain")) {
            atAllLeftTimes = json.optInt("atAllRemain");
        }
        if (json.has("oriTargetIdWhenLianyi")) {
            oriTargetIdWhenLianyi = json.optLong("oriTargetIdWhenLianyi");
        }
        if (json.has("oriMyIdWhenLianyi")) {
            oriMyIdWhenLianyi = json.optLong("oriMyIdWhenLianyi");
        }
        // The discussion list is replaced whenever the key holds an array, even when withMembers
        // is false. An empty array empties it, and entries that are not objects are skipped.
        JSONArray discussList = json.optJSONArray("discussList");
        if (discussList != null) {
            ArrayList<ChatDiscuss> newDiscusses = new ArrayList<>();
            for (int i = 0; i < discussList.length(); i++) {
                JSONObject d = discussList.optJSONObject(i);
                if (d != null) {
                    newDiscusses.add(new ChatDiscuss(d));
                }
            }
            discusses = newDiscusses;
        }
        // "memberList" takes precedence; "list" is read only when "memberList" is absent or not an
        // array.
        JSONArray list = json.optJSONArray("memberList");
        if (list == null) {
            list = json.optJSONArray("list");
        }
        // A new list is built and then assigned, so the previous list object is left unchanged.
        // Entries that are not objects are skipped.
        if (withMembers && list != null) {
            ArrayList<GroupMember> newMembers = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.optJSONObject(i);
                if (m != null) {
                    newMembers.add(new GroupMember(m));
                }
            }
            members = newMembers;
        }
    }

    /** Fills what this group lacks from an older copy of it (members and local state). */
    public void mergeInfo(ChatGroup old) {
        if (old == null) {
            return;
        }
        // Each field comes from old only while it holds its empty value: 0 for ids, null for
        // strings, and null or empty for lists. An empty-string name therefore counts as set and
        // is kept.
        if (id == 0) {
            id = old.id;
        }
        if (name == null) {
            name = old.name;
        }
        if (logo == null) {
            logo = old.logo;
        }
        if (desc == null) {
            desc = old.desc;
        }
        if (address == null) {
            address = old.address;
        }
        if (members == null || members.isEmpty()) {
            members = old.members;
        }
        if (lianyiId == 0) {
            lianyiId = old.lianyiId;
        }
        if (discusses == null || discusses.isEmpty()) {
            discusses = old.discusses;
        }
        if (notices == null || notices.isEmpty()) {
            notices = old.notices;
        }
        // Both original ids come from old only when the target id is 0, so they stay a pair taken
        // from the same copy.
        if (oriTargetIdWhenLianyi == 0) {
            oriTargetIdWhenLianyi = old.oriTargetIdWhenLianyi;
            oriMyIdWhenLianyi = old.oriMyIdWhenLianyi;
        }
        // expand is always taken from old, because the JSON merge never sets it.
        expand = old.expand;
        // For example, 2 left here and 3 in old gives 3.
        atAllLeftTimes = Math.max(atAllLeftTimes, old.atAllLeftTimes);
    }

    /**
     * Returns the first member with that account id, or null when there is none or the list is
     * null.
     */
    public GroupMember findMember(long accountId) {
        if (members == null) {
            return null;
        }
        for (GroupMember m : members) {
            if (m.getAccountId() == accountId) {
                return m;
            }
        }
        return null;
    }

    /** The member's role: 2 creator, 1 admin, 0 member or not in the group. */
    public int getMemberAdminFlag(long accountId) {
        GroupMember m = findMember(accountId);
        return m == null ? 0 : m.getAdminFlag();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getPrivacy() {
        return privacy;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getLianyiId() {
        return lianyiId;
    }

    public int getAtAllLeftTimes() {
        return atAllLeftTimes;
    }

    public void setAtAllLeftTimes(int atAllLeftTimes) {
        this.atAllLeftTimes = atAllLeftTimes;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    /** The discussion with this id, else the group's default one (null when it has none). */
    public ChatDiscuss findDiscuss(long discussId) {
        // Returns as soon as an id matches; otherwise it falls back to the first default-flagged
        // discussion seen. For example, with [A (default), B (id 5)], id 5 gives B and id 9 gives
        // A.
        ChatDiscuss fallback = null;
        if (discusses != null) {
            for (ChatDiscuss discuss : discusses) {
                if (discuss.getId() == discussId) {
                    return discuss;
                }
                if (fallback == null && discuss.isDefaultFlag()) {
                    fallback = discuss;
                }
            }
        }
        return fallback;
    }

    public ArrayList<ChatDiscuss> getDiscusses() {
        return discusses;
    }

    public ArrayList<Notice> getNotices() {
        return notices;
    }

    /** Takes the fetched notices: known ones (same id) are replaced, new ones added. */
    public void mergeNotices(ArrayList<Notice> fetched) {
        // A null fetch changes nothing.
        if (fetched == null) {
            return;
        }
        if (notices == null) {
            notices = new ArrayList<>();
        }
        // Each fetched notice replaces the first kept notice with the same id, in place, or is
        // appended. Existing order is preserved, and a later duplicate within fetched replaces an
        // earlier one.
        for (Notice notice : fetched) {
            boolean replaced = false;
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).getId() == notice.getId()) {
                    notices.set(i, notice);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                notices.add(notice);
            }
        }
    }

    public long getOriTargetIdWhenLianyi() {
        return oriTargetIdWhenLianyi;
    }

    public long getOriMyIdWhenLianyi() {
        return oriMyIdWhenLianyi;
    }
}
