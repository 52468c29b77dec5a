/*
 * Parses a notification JSON object whose "im" section carries content, time, expiry, canResponse,
 * a sender profile and an extJson holding myRoom, targetRoom and flag into inherited node fields.
 * The whole object is kept as msgJsonStr, and generateId runs after every field is set. The
 * accessors read extJson again from that string on each call to build a ChatGroup for either room
 * or to return relation_type.
 */
package com.calnonia.ismpbc.room.notification;

import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.util.JsonUtil;

import org.json.JSONObject;

public class NotificationHugInfoNode extends NotificationNode {

    public int getRelationType() {
        JSONObject object = JsonUtil.parseField(msgJsonStr, "extJson", JSONObject.class);
        // relation_type is not cached and is read from the stored JSON each time this is called.
        return JsonUtil.getField(object, "relation_type", Integer.class);
    }

    @Override
    public ChatGroup getMyRoomObj() {
        JSONObject extJsonObj = JsonUtil.parseField(msgJsonStr, "extJson", JSONObject.class);
        JSONObject myRoomJson = extJsonObj.optJSONObject("myRoom");
        return new ChatGroup(myRoomJson);
    }

    @Override
    public ChatGroup getTargetRoomObj() {
        JSONObject extJsonObj = JsonUtil.parseField(msgJsonStr, "extJson", JSONObject.class);
        JSONObject targetRoomJson = extJsonObj.optJSONObject("targetRoom");
        return new ChatGroup(targetRoomJson);
    }

    public NotificationHugInfoNode(long notificationType, JSONObject object) {
        super(notificationType, null);
        this.notificationType = notificationType;

        this.msgJsonStr = object.toString();
        //        im对象
        JSONObject im = object.optJSONObject("im");
        content = im.optString("content");//消息
        date = im.optLong("createTime");//时间
        //        expire表示失效时间
        expire = JsonUtil.getField(im, "expire", Long.class);
        canResponse = JsonUtil.getField(im, "canResponse", Integer.class);
        // A positive canResponse gives WAIT and zero gives JUST_MSG. For example 1 gives WAIT.
        if (canResponse > 0) {
            state = NotificationConstants.State.WAIT;
        } else {
            state = NotificationConstants.State.JUST_MSG;
        }

//        extJson
        JSONObject extJsonObj = im.optJSONObject("extJson");
//          myRoom(当前房间)
        JSONObject myRoomOBJ = extJsonObj.optJSONObject("myRoom");
        // Room name and logo always come from myRoom, even when roomId below is taken from
        // targetRoom.
        roomName = JsonUtil.getField(myRoomOBJ, "name", String.class);
        roomLogo = JsonUtil.getField(myRoomOBJ, "logo", String.class);
//        目标群(targetRoom)
        JSONObject targetRoomOBJ = extJsonObj.optJSONObject("targetRoom");
//        这两种类型以 myRoom 的 id 作为 roomId,其余以 targetRoom 的 id
        if (notificationType == 210021 || notificationType == 210022) {
            roomId = JsonUtil.getField(myRoomOBJ, "id", Long.class);
        } else {
            // Any type other than 210021 and 210022, for example 210014, takes the targetRoom id.
            roomId = JsonUtil.getField(targetRoomOBJ, "id", Long.class);
        }
//        发送人profileSimple
        JSONObject sendProfile = JsonUtil.getField(im, "sProfileSimple", JSONObject.class);
        // Here the account id comes from the profile's own "aid" field, not from a separate id
        // field in im.
        accountId = JsonUtil.getField(sendProfile, "aid", Long.class);
        name = JsonUtil.getField(sendProfile, "name", String.class);
        logo = JsonUtil.getField(sendProfile, "logo", String.class);

        flag = JsonUtil.getField(extJsonObj, "flag", Integer.class);
        generateId();
    }
}
