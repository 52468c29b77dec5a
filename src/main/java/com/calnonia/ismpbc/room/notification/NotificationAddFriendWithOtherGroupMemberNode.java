/*
 * Builds a notification node from a JSON object whose "im" section holds content, time, expiry,
 * canResponse, sender and receiver ids and profiles, and an extJson with toRoom, sourceRoom,
 * status and des. The constructor fills the inherited fields in order and calls generateId last.
 * It keeps the whole object as msgJsonStr so the room accessors can rebuild ChatGroup objects on
 * demand. Type 210014 cannot be responded to and shows the dAid party in place of the sender.
 */
package com.calnonia.ismpbc.room.notification;

import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

public class NotificationAddFriendWithOtherGroupMemberNode extends NotificationNode {


    public NotificationAddFriendWithOtherGroupMemberNode(long notificationType, JSONObject object) {
        super(notificationType, null);
        this.notificationType = notificationType;
        this.msgJsonStr = object.toString();
        //        im对象
        JSONObject im = object.optJSONObject("im");
        content = im.optString("content");//消息
        date = im.optLong("createTime");//时间
        expire = JsonUtil.getField(im, "expire", Long.class);
        canResponse = JsonUtil.getField(im, "canResponse", Integer.class);
        // For type 210014 canResponse is forced to 0, so the state below is always JUST_MSG
        // whatever the JSON says.
        if (this.notificationType == 210014L) {
            canResponse = 0;
        }
        // A positive canResponse means the notification awaits a reply. For example 1 gives WAIT,
        // while 0 gives JUST_MSG.
        if (canResponse > 0) {
            state = NotificationConstants.State.WAIT;
        } else {
            state = NotificationConstants.State.JUST_MSG;
        }
        JSONObject extJsonObj = im.optJSONObject("extJson");
        JSONObject toRoomOBJ = extJsonObj.optJSONObject("toRoom");
        // Name and logo come from toRoom, but roomId is read from sourceRoom, so they can describe
        // different rooms.
        roomName = JsonUtil.getField(toRoomOBJ, "name", String.class);
        roomLogo = JsonUtil.getField(toRoomOBJ, "logo", String.class);
        JSONObject fromRoomOBJ = extJsonObj.optJSONObject("sourceRoom");
        roomId = JsonUtil.getField(fromRoomOBJ, "id", Long.class);
//        发送人profileSimple
        JSONObject sendProfile = JsonUtil.getField(im, "sProfileSimple", JSONObject.class);
        // The account id is read from im's sAid, while name and logo come from the sProfileSimple
        // object.
        accountId = JsonUtil.getField(im, "sAid", Long.class);
        name = JsonUtil.getField(sendProfile, "name", String.class);
        logo = JsonUtil.getField(sendProfile, "logo", String.class);
        //            消息有提示和邀请，故而提示群和邀请人等信息等改动
        if (notificationType == 210014L) {
            // For 210014 the account, name and logo set just above are replaced by the dAid and
            // dProfileSimple values.
            JSONObject dProfile = JsonUtil.getField(im, "dProfileSimple", JSONObject.class);
            accountId = JsonUtil.getField(im, "dAid", Long.class);
            name = JsonUtil.getField(dProfile, "name", String.class);
            logo = JsonUtil.getField(dProfile, "logo", String.class);

        }

//        对方profileSimple
        JSONObject profile = JsonUtil.getField(im, "rProfileSimple", JSONObject.class);
        byWhoAccountId = JsonUtil.getField(im, "rAid", Long.class);
        byWhoName = JsonUtil.getField(profile, "name", String.class);
        byWhoLogo = JsonUtil.getField(profile, "logo", String.class);
        // flag is taken from extJson's status and refuseReason from its des.
        flag = JsonUtil.getField(extJsonObj, "status", Integer.class);
        refuseReason = JsonUtil.getField(extJsonObj, "des", String.class);
        generateId();
    }

    @Override
    public ChatGroup getMyRoomObj() {
        // extJson is parsed again from the stored string on every call, and each call returns a
        // new ChatGroup for toRoom.
        JSONObject extJsonObj = JsonUtil.parseField(msgJsonStr, "extJson", JSONObject.class);
        JSONObject toRoomJson = extJsonObj.optJSONObject("toRoom");
        return new ChatGroup(toRoomJson);
    }

    @Override
    public ChatGroup getTargetRoomObj() {
        JSONObject extJsonObj = JsonUtil.parseField(msgJsonStr, "extJson", JSONObject.class);
        JSONObject sourceRoomJson = extJsonObj.optJSONObject("sourceRoom");
        return new ChatGroup(sourceRoomJson);
    }
}
