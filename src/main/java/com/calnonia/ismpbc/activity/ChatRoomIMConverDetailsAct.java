/*
 * Chat-room variant of the talk-group conversation details page: adding members does nothing,
 * privacy comes from imForwardList, and every refreshViews also calls updateJoinState.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

/**
 * 聊天室会话详情页
 */
public class ChatRoomIMConverDetailsAct extends TalkGroupIMConverDetailsActivity {
    private boolean joinPending = false;//对聊天室申请加入正在进行中

    @Override
    public void addMembers() {

    }

    @Override
    protected int getRoomPrivacy() {
        AldeRioInfo imForwardInfo = imForwardList;
        if (imForwardInfo == null) {
            // With no room info loaded, privacy falls back to 7.
            return 7;
        }
        return imForwardInfo.getPrivacy();
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        updateJoinState();
    }

    /**
     * 尚未加入且没有进行中的加入请求时，申请加入聊天室
     */
    @Override
    protected void joinChatRoom() {
        if (!isJoined && !joinPending) {
            // joinPending is set before the request and cleared in both callbacks, so only one
            // join runs at a time and a failed join can be retried.
            joinPending = true;
            AldeRioApi.joinRoom(chatRoomId, null, new RoomApi.JsonCallback() {
                @Override
                public void onFailure(Object o, String errorString) {
                    joinPending = false;
                }

                @Override
                public void onSuccess(Object o, JSONObject jsonObject) {
                    joinPending = false;
                    // On success, the room info and isJoined are marked together, then the input
                    // bar is redrawn.
                    imForwardList.setJoinFlag(1);
                    isJoined = true;
                    refreshInputBar();
                }
            });
        }
    }
}
