/*
 * List-row model for a referral record, by its type comments. The JSON constructor reads ids,
 * content, status, timestamps, several raw JSON parts and up to three CloudContact profiles one
 * key at a time. itemType picks the row view, but getItemType reports it only when it is one of
 * the seven codes 2222 to 2228, and otherwise falls back to getSearchType(), which returns 0.
 * Position and bottom-line ListItem methods keep no state: the getters return 0 or false and the
 * setters discard their input.
 */
package com.calnonia.core.model;

import org.json.JSONObject;

public class BridgeBean extends BaseBean implements ListItem {
    public static final int ITEM_TYPE_BRIDGE_SENDER = 2222;//发起引荐
    public static final int ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_NOTIFY = 2223;//中间人推荐
    public static final int ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_DISAGREE = 2224;//中间人推荐
    public static final int ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_AGREE = 2225;//中间人推荐

    public static final int ITEM_TYPE_BRIDGE_ACCEPTOR_NOTIFY = 2226;//接受人接收到引荐信息
    public static final int ITEM_TYPE_BRIDGE_ACCEPTOR_DISAGREE = 2227;//接受人不同意
    public static final int ITEM_TYPE_BRIDGE_ACCEPTOR_AGREE = 2228;//接受人同意

    /**
     * Lists all seven ITEM_TYPE_* codes; isSupportThisType scans this array.
     */
    public static final int[] SUPPORT_TYPE_ARR = new int[]{ITEM_TYPE_BRIDGE_SENDER, ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_NOTIFY,
            ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_DISAGREE, ITEM_TYPE_BRIDGE_MIDDLE_RECOMMEND_AGREE, ITEM_TYPE_BRIDGE_ACCEPTOR_NOTIFY,
            ITEM_TYPE_BRIDGE_ACCEPTOR_DISAGREE, ITEM_TYPE_BRIDGE_ACCEPTOR_AGREE,};
    private String pkey;
    private long said;
    private long raid;
    private long dealId;
    private String content;
    private JSONObject knowWayJson;
    private JSONObject notifiJson;
    private String agreeAids;
    private String joinAids;
    private int status;
    private long homeId;
    private long createTime;
    private JSONObject extJson;
    private String allBridgeAids;
    private int bridgeAid;
    private int bridgeJoinFlag;

    private CloudContact sProfileSimple;
    private CloudContact rProfileSimple;
    private CloudContact bProfileSimple;

    /**
     * -1 is not in SUPPORT_TYPE_ARR, so getItemType() returns 0 until a supported code is set.
     */
    private int itemType = -1;


    /**
     * A linear scan over the seven codes; for example, 2225 returns true and 2229 or -1 returns
     * false.
     */
    public static boolean isSupportThisType(int type) {
        for (int i = 0; i < SUPPORT_TYPE_ARR.length; i++) {
            if (SUPPORT_TYPE_ARR[i] == type) {
                return true;
            }
        }
        return false;
    }

    public BridgeBean() {
    }

    public BridgeBean(JSONObject json) {
        // With a null json every field keeps its Java default. With a non-null json, absent keys
        // give "" for strings, 0 for numbers and null for JSON objects.
        if (json != null) {
            pkey = json.optString("pkey");
            said = json.optLong("said");
            raid = json.optLong("raid");
            dealId = json.optLong("dealId");
            content = json.optString("content");
            knowWayJson = json.optJSONObject("knowWayJson");
            notifiJson = json.optJSONObject("notifiJson");
            agreeAids = json.optString("agreeAids");
            joinAids = json.optString("joinAids");
            status = json.optInt("status");
            homeId = json.optLong("homeId");
            createTime = json.optLong("createTime");
            extJson = json.optJSONObject("extJson");
            allBridgeAids = json.optString("allBridgeAids");
            bridgeAid = json.optInt("bridgeAid");
            bridgeJoinFlag = json.optInt("bridgeJoinFlag");

            // Each profile is parsed only when its key is present, so any of the three profile
            // getters can return null.
            if (json.has("sProfileSimple")) {
                sProfileSimple = CloudContact.toCloudContact(json.optJSONObject("sProfileSimple"), "");
            }
            if (json.has("rProfileSimple")) {
                rProfileSimple = CloudContact.toCloudContact(json.optJSONObject("rProfileSimple"), "");
            }
            if (json.has("bProfileSimple")) {
                bProfileSimple = CloudContact.toCloudContact(json.optJSONObject("bProfileSimple"), "");
            }
        }
    }

    /**
     * Always 0 here, and used as getItemType's fallback.
     */
    public int getSearchType() {
        return 0;
    }

    public String getAgreeAids() {
        return agreeAids;
    }

    public String getAllBridgeAids() {
        return allBridgeAids;
    }

    public int getBridgeAid() {
        return bridgeAid;
    }

    public int getBridgeJoinFlag() {
        return bridgeJoinFlag;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDealId() {
        return dealId;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public long getHomeId() {
        return homeId;
    }

    @Override
    public int getItemPosition() {
        return 0;
    }

    /**
     * The filter is applied on read: setItemType keeps any value, but an unsupported one is
     * reported as 0.
     */
    public int getItemType() {
        if (isSupportThisType(itemType)) {
            return itemType;
        }
        return getSearchType();
    }

    public String getJoinAids() {
        return joinAids;
    }

    public JSONObject getKnowWayJson() {
        return knowWayJson;
    }

    public JSONObject getNotifiJson() {
        return notifiJson;
    }

    public String getPkey() {
        return pkey;
    }

    public long getRaid() {
        return raid;
    }

    public long getSaid() {
        return said;
    }

    public int getStatus() {
        return status;
    }

    public CloudContact getbProfileSimple() {
        return bProfileSimple;
    }

    public CloudContact getrProfileSimple() {
        return rProfileSimple;
    }

    public CloudContact getsProfileSimple() {
        return sProfileSimple;
    }

    @Override
    public boolean hasThickBottomLine() {
        return false;
    }

    @Override
    public boolean hasThinBottomLine() {
        return false;
    }

    public void setAgreeAids(String agreeAids) {
        this.agreeAids = agreeAids;
    }

    public void setAllBridgeAids(String allBridgeAids) {
        this.allBridgeAids = allBridgeAids;
    }

    public void setBridgeAid(int bridgeAid) {
        this.bridgeAid = bridgeAid;
    }

    public void setBridgeJoinFlag(int bridgeJoinFlag) {
        this.bridgeJoinFlag = bridgeJoinFlag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDealId(long dealId) {
        this.dealId = dealId;
    }

    public void setExtJson(JSONObject extJson) {
        this.extJson = extJson;
    }

    @Override
    public void setHasBottomThickLine(boolean hasBottomThickLine) {

    }

    @Override
    public void setHasBottomThinLine(boolean hasBottomThinLine) {

    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    @Override
    public void setItemPosition(int itemPosition) {

    }

    /**
     * Stores the value unchecked; getItemType decides whether it is used.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setJoinAids(String joinAids) {
        this.joinAids = joinAids;
    }

    public void setKnowWayJson(JSONObject knowWayJson) {
        this.knowWayJson = knowWayJson;
    }

    public void setNotifiJson(JSONObject notifiJson) {
        this.notifiJson = notifiJson;
    }

    public void setPkey(String pkey) {
        this.pkey = pkey;
    }

    public void setRaid(long raid) {
        this.raid = raid;
    }

    public void setSaid(long said) {
        this.said = said;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setbProfileSimple(CloudContact bProfileSimple) {
        this.bProfileSimple = bProfileSimple;
    }

    public void setrProfileSimple(CloudContact rProfileSimple) {
        this.rProfileSimple = rProfileSimple;
    }

    public void setsProfileSimple(CloudContact sProfileSimple) {
        this.sProfileSimple = sProfileSimple;
    }
}
