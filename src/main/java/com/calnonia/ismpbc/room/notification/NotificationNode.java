/*
 * Turns one notification JSON message into flat fields covering join details, room, the acting
 * sender, the target profile, content, timing and response flags, then derives an initial state
 * and a uid. The uid comes from the type, content and date, so generateId only runs after those
 * are set. getCustomMsg and getCustomMsgForList choose display text by the numeric
 * notificationType. flag, getMyRoomObj and getTargetRoomObj are extension points: here flag stays
 * 0 and both getters return null, so the texts for types 210013 and 210024 need a subclass that
 * returns a group. Instances are Serializable so they can be saved inside NotificationRoom.
 */
package com.calnonia.ismpbc.room.notification;

import android.text.TextUtils;

import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.util.CacheKeyUtil;
import com.calnonia.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class NotificationNode implements Serializable {
    private static final long serialVersionUID = 0l;

    protected String uid;
    protected long notificationType;
    protected String msgJsonStr;//通知内容原始json格式

    protected long joinTime;
    protected int joinType;
    protected String joinDes;

    protected long roomId;
    protected String roomName;
    protected String roomLogo;
    protected int roomPrivacy;
    protected int roomType;
    protected String roomTypeB;
    protected String roomJsonStr = "";//群原始json格式

    protected long byWhoAccountId;//谁的操作
    protected String byWhoName;
    protected String byWhoLogo;

    protected long accountId; //profileSimple 或 sProfileSimple
    protected String name;
    protected String logo;

    protected String content;
    protected long date; // 创建时间

    protected long expire; //失效时间

    protected int canResponse;//value=1时可以进行拒绝或同意
    protected int dealType;//2 已拒绝

    protected String refuseReason = "";//拒绝理由
    protected boolean isRead = false;

    protected NotificationConstants.State state;

    /**
     * With a null message the constructor returns at once, so every field keeps its default and
     * uid and state stay null.
     */
    public NotificationNode(long type, JSONObject jsonObjectMsg) {
        if (jsonObjectMsg == null) {
            return;
        }
        notificationType = type;
        msgJsonStr = jsonObjectMsg.toString();

        JSONObject joinJsonObject = JsonUtil.getJsonValue(jsonObjectMsg, "join", JSONObject.class);
        joinTime = JsonUtil.getJsonValue(joinJsonObject, "joinTime", Long.class);
        joinType = JsonUtil.getJsonValue(joinJsonObject, "joinType", Integer.class);
        joinDes = JsonUtil.getJsonValue(joinJsonObject, "des", String.class);

        JSONObject roomJsonObject = JsonUtil.getJsonValue(jsonObjectMsg, "room", JSONObject.class);
        roomJsonStr = roomJsonObject.toString();
        roomId = JsonUtil.getJsonValue(roomJsonObject, "id", Long.class);
        roomName = JsonUtil.getJsonValue(roomJsonObject, "name", String.class);
        roomLogo = JsonUtil.getJsonValue(roomJsonObject, "logo", String.class);
        roomPrivacy = JsonUtil.getJsonValue(roomJsonObject, "privacy", Integer.class);
        roomType = JsonUtil.getJsonValue(roomJsonObject, "type", Integer.class);
        roomTypeB = JsonUtil.getJsonValue(roomJsonObject, "type_b", String.class);
        JSONObject sProfileSimpleObject = JsonUtil.getJsonValue(jsonObjectMsg, "sProfileSimple", JSONObject.class);
        byWhoAccountId = JsonUtil.getJsonValue(sProfileSimpleObject, "aid", Long.class);//sender account ID
        byWhoName = JsonUtil.getJsonValue(sProfileSimpleObject, "name", String.class);//sender name
        byWhoLogo = JsonUtil.getJsonValue(sProfileSimpleObject, "logo", String.class);//sender logo

        // When there is no separate target profile, the sender profile is used instead, so
        // accountId, name and logo then match the byWho fields.
        JSONObject profileSimpleObject = JsonUtil.getJsonValue(jsonObjectMsg, "profileSimple", JSONObject.class);
        if (profileSimpleObject == null) {
            profileSimpleObject = JsonUtil.getJsonValue(jsonObjectMsg, "sProfileSimple", JSONObject.class);
        }
        accountId = JsonUtil.getJsonValue(profileSimpleObject, "aid", Long.class);
        name = JsonUtil.getJsonValue(profileSimpleObject, "name", String.class);
        logo = JsonUtil.getJsonValue(profileSimpleObject, "logo", String.class);

        content = JsonUtil.getJsonValue(jsonObjectMsg, "content", String.class);

        JSONObject jsonObject = JsonUtil.getJsonValue(jsonObjectMsg, "im", JSONObject.class);
        // Uses optLong, so a missing createTime gives a date of 0 instead of an exception.
        date = jsonObject.optLong("createTime");
        expire = JsonUtil.getJsonValue(jsonObjectMsg, "expire", Long.class);//失效时间 单位毫秒

        canResponse = JsonUtil.getJsonValue(jsonObjectMsg, "canResponse", Integer.class);//value=1时可以进行拒绝或同意
        dealType = JsonUtil.getJsonValue(jsonObjectMsg, "dealType", Integer.class);//2 已拒绝
        refuseReason = JsonUtil.getJsonValue(jsonObjectMsg, "reason", String.class);//被拒绝的原因


        // Any positive canResponse starts the node as WAIT, meaning it can still be answered; zero
        // or a negative value makes it informational only.
        if (canResponse > 0) {
            state = NotificationConstants.State.WAIT;
        } else {
            state = NotificationConstants.State.JUST_MSG;
        }
        // Must stay last, because the key uses content and date, which are only set above.
        generateId();
    }

    protected synchronized void generateId() {
        // The long is joined as text, not added, so type 210001, content "hi" and date 1700 give
        // the key input "210001hi1700". Two messages with the same type, content and date
        // therefore share a uid, and a null content becomes the text "null".
        uid = CacheKeyUtil.generateKey(notificationType + content + date);
    }

    public long getAccountId() {
        return accountId;
    }

    public long getByWhoAccountId() {
        return byWhoAccountId;
    }

    public String getByWhoLogo() {
        return byWhoLogo;
    }

    public String getByWhoName() {
        return byWhoName;
    }

    public String getContent() {
        return content;
    }

    /**
     * The checks are independent ifs rather than else-ifs, but the types are distinct, so at most
     * one branch applies; an unmatched type returns an empty string.
     */
    public String getCustomMsg() {
        String message = "";
        if (notificationType == 210001) {//来自被邀请
            message = getByWhoName() + " 邀请你加入该群";
        }
        if (notificationType == 210011) {
            message = getByWhoName() + " 已邀请你加入该群";
        }
        if (notificationType == 210007) {//来自申请
            message = "申请加入 [" + getRoomName() + "]";
        }
        if (notificationType == 210005) {
            message = "退出了 [" + getRoomName() + "]";
        }

        if (notificationType == 210003) {
            message = "已加入 [" + getRoomName() + "]";
        }
        if (notificationType == 210010) {
            message = "你被管理员踢出群 [" + getRoomName() + "]";
        }
        if (notificationType == 210008) {//申请加入群，审核通过/拒绝
            //dealType==2 是拒绝
            message = "管理员" + (dealType == 2 ? "拒绝" : "通过") + "了你的加群申请";
        }

        // Types 210021 to 210023 show the raw content. 210024 instead builds an approved text when
        // flag is 1 and a refused text for any other flag, naming the group from getMyRoomObj.
        if (notificationType >= 210021 && notificationType <= 210024) {
            message = getContent();
            if (notificationType == 210024) {
                message = (flag == 1 ? String.format("[%s]的群+申请已通过", getMyRoomObj().getName()) : String.format("拒绝与[%s]进行群+互动", getMyRoomObj().getName()));
            }
        }
        if (notificationType == 210013) {
            //申请添加[群名]的[用户名]为好友
            message = String.format("申请添加[%s]的[%s]为好友", getMyRoomObj().getName(), getByWhoName());
        }

        if (notificationType == 210014) {
            message = getContent();
        }

        return message;
    }

    /**
     * Differs from getCustomMsg in three ways: the invite texts have no space after the name,
     * 210007 appends the join description, and 210009 is handled.
     */
    public String getCustomMsgForList() {
        String message = "";

        if (notificationType == 210001) {//来自被邀请
            message = getByWhoName() + "邀请你加入该群";
        }
        if (notificationType == 210011) {//来自被邀请
            message = getByWhoName() + "已邀请你加入该群";
        }

        if (notificationType == 210007) {//来自申请
            // The description is added after a full-width colon only when it is non-empty; for
            // example room "A" with description "hi" gives "申请加入 [A]：hi".
            message = "申请加入 [" + getRoomName() + "]" + (TextUtils.isEmpty(getJoinDes()) ? "" : "：" + getJoinDes());
        }

        if (notificationType == 210005) {
            message = "退出了 [" + getRoomName() + "]";
        }

        if (notificationType == 210003) {
            message = "已加入 [" + getRoomName() + "]";
        }

        if (notificationType == 210008) {//申请加入群，审核通过/拒绝
            //dealType==2 是拒绝
            message = "管理员" + (dealType == 2 ? "拒绝" : "通过") + "了你的加群申请";
        }
        if (notificationType == 210010) {
            message = "你被管理员踢出群 [" + getRoomName() + "]";
        }
        // Any dealType other than 2 leaves message empty for this type.
        if (notificationType == 210009) {//申请加入群，审核拒绝
            //dealType==2 是拒绝
            if (dealType == 2) {
                message = "拒绝加入 [" + getRoomName() + "]";
            }
        }
        if (notificationType >= 210021 && notificationType <= 210024) {
            message = getContent();
            if (notificationType == 210024) {
                message = (flag == 1 ? String.format("[%s]的群+申请已通过", getMyRoomObj().getName()) : String.format("拒绝与[%s]群+互动", getMyRoomObj().getName()));
            }
        }

        if (notificationType == 210013) {
            //申请添加[群名]的[用户名]为好友
            message = String.format("申请添加[%s]的[%s]为好友", getMyRoomObj().getName(), getByWhoName());
        }

        if (notificationType == 210014) {
            message = getContent();
        }
        return message;
    }

    public long getDate() {
        return date;
    }

    public int getDealType() {
        return dealType;
    }

    public long getExpire() {
        return expire;
    }

    public int getFlag() {
        return flag;
    }

    public String getJoinDes() {
        return joinDes;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public int getJoinType() {
        return joinType;
    }

    /**
     * Only joinType 1 to 4 have labels; any other value, including the default 0, gives an empty
     * string.
     */
    public String getJoinTypeStr() {
        String joinTypeText = "";
        switch (joinType) {
            case 1:
                joinTypeText = "扫一扫";
                break;
            case 2:
                joinTypeText = "精确查找";
                break;
            case 3:
                joinTypeText = "系统推荐";
                break;
            case 4:
                joinTypeText = "邀请";
                break;
        }
        return joinTypeText;
    }

    public String getLogo() {
        return logo;
    }

    /**
     * For invite, review result and kick types the picture shown is the sender's; every other type
     * uses the target profile's logo.
     */
    public String getLogoByType() {
        String logo = getLogo();
        if (notificationType == 210001
                || notificationType == 210008
                || notificationType == 210009
                || notificationType == 210010
                || notificationType == 210011) {
            logo = getByWhoLogo();
        }
        return logo;
    }

    public String getName() {
        return name;
    }

    /**
     * The prefix test only decides whether to strip, but replace then removes every occurrence of
     * the name. For example, name "Li" and content "Li left Li's room" give " left 's room".
     */
    public String getNoNameContent() {
        String fullContent = getContent();
        String namestr = getName();
        if (TextUtils.isEmpty(namestr)) {
            return fullContent;
        }
        return fullContent.startsWith(namestr) ? fullContent.replace(namestr, "") : fullContent;
    }

    public long getNotificationType() {
        return notificationType;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public long getRoomId() {
        return roomId;
    }

    public String getRoomJsonStr() {
        return roomJsonStr;
    }

    public String getRoomLogo() {
        return roomLogo;
    }

    public String getRoomName() {
        // A non-empty type_b is put in front of the name with no separator; for example "X" and
        // "Y" give "XY".
        return TextUtils.isEmpty(roomTypeB) ? roomName : roomTypeB + roomName;
    }

    /**
     * Re-parses the stored raw message each call. For example, 3 online and 10 members give "3 /
     * 10", and a member count of 0 gives an empty string.
     */
    public String getRoomOnlineStr() {
        if (TextUtils.isEmpty(msgJsonStr)) {
            return "";
        }
        int onLine = JsonUtil.parseJsonValue(msgJsonStr, "onlineCount", Integer.class);
        int all = JsonUtil.parseJsonValue(msgJsonStr, "memberCount", Integer.class);
        return all == 0 ? "" : onLine + " / " + all;

    }

    public int getRoomPrivacy() {
        return roomPrivacy;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getRoomTypeB() {
        return roomTypeB;
    }

    public NotificationConstants.State getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public boolean isOutOfDate() {
        // A node that cannot be answered, or that has no expiry, never counts as out of date;
        // otherwise it compares the current time with expire, both in milliseconds.
        return canResponse == 0 || expire == 0 ? false : System.currentTimeMillis() > expire;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setState(NotificationConstants.State state) {
        this.state = state;
    }

    //----------以下是扩展字段，由子类对象单独处理

    protected int flag;

    /**
     * Returns null here; subclasses are expected to override it to supply the group object used by
     * some message texts.
     */
    public ChatGroup getMyRoomObj() {
        return null;
    }

    public ChatGroup getTargetRoomObj() {
        return null;
    }
}
