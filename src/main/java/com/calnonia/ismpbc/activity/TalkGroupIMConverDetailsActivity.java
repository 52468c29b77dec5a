package com.calnonia.ismpbc.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.EntityCacheController;
import com.calnonia.plugin.im.ChatGroup;
import com.calnonia.plugin.im.ChatGroupManager;
import com.calnonia.plugin.im.IM;

import org.json.JSONObject;

/**
 * Chat screen of a talk group (and of the chat rooms and subscription groups built on it).
 */
public class TalkGroupIMConverDetailsActivity extends GroupIMConverDetailsActivity {

    protected final Context context = this;
    /** The home / room of this chat, once loaded (null before). */
    protected AldeRioInfo imForwardList;
    /** The room of this chat (its imGroupId). */
    protected long chatRoomId;
    /** Whether I am in the room; outside it the input bar is hidden. */
    protected boolean isJoined = true;

    @Override
    protected int getGroupPrivacy() {
        return getHomePrivacy();
    }

    /** The privacy of the home whose chat this is: a talk page is a home's chat (6). */
    protected int getHomePrivacy() {
        return 6;
    }

    @Override
    protected void initData() {
        super.initData();
        chatRoomId = imGroupId;
        loadHistoryInfo();
        onInitViews();
    }

    /** The room is loaded once the top bar and the pages are set up, since its info redraws them. */
    @Override
    protected void loadChatTarget() {
        super.loadChatTarget();
        loadRoomInfo();
    }

    /** Loads the room's info (cache first, then the server) and redraws with it. */
    protected void loadRoomInfo() {
        EntityCacheController.switchAccountCache().fetchModelFromServer(AldeRioInfo.class, chatRoomId, true,
                new EntityCacheController.AbsCacheCallback<AldeRioInfo>() {
                    @Override
                    public void onLoaded(AldeRioInfo info, boolean isFromCache, JSONObject json) {
                        if (info != null && !isFinishing()) {
                            imForwardList = info;
                            // the group the page's title and top bar are drawn for: the stored one, else the loaded
                            // home's, kept in ChatGroupManager, where the page reads its group again
                            if (currentDesc == null) {
                                currentDesc = ChatGroupManager.getInstance().findGroup(chatRoomId);
                            }
                            if (currentDesc == null) {
                                currentDesc = new ChatGroup();
                                currentDesc.setId(info.getId());
                                currentDesc.setName(info.getName());
                                ChatGroupManager.getInstance().updateOrInsertGroup(context, currentDesc);
                            }
                            refreshViews();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onNotCached() {
                    }
                });
    }

    /** The top bar's right button opens the group's chat settings (TalkGroupIMSettingAct, by ARG_ROOM_ID). */
    @Override
    protected void openContactDetail() {
        Intent intent = new Intent(self, TalkGroupIMSettingAct.class);
        intent.putExtra("ARG_ROOM_ID", chatRoomId);
        ActivityNavigator.startActivity(self, intent);
    }

    /** Loads what the page shows about the history of the chat; nothing for a plain talk group. */
    protected void loadHistoryInfo() {
    }

    /** Called once the page's data is set up. */
    public void onInitViews() {
    }

    /** Redraws what depends on the room's info. */
    public void refreshViews() {
        refreshTitle();
        updateBottomBar();
    }

    /** Opens the page for adding members; a talk group has none of its own. */
    public void addMembers() {
    }

    /** Reads whether I am in the room; when not, asks to join. */
    protected void updateJoinState() {
        isJoined = imForwardList == null || imForwardList.getJoinFlag() == 1;
        if (!isJoined) {
            joinChatRoom();
        }
        refreshInputBar();
    }

    /** Asks to join the room; a talk group's members are joined already. */
    protected void joinChatRoom() {
    }

    /** The input bar shows only while I am in the room. */
    protected void refreshInputBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(isJoined ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateBottomBar() {
        refreshInputBar();
    }

    /** Shows the tip that new messages arrived below. */
    public void showNewMessageTip() {
    }

    /** True when a tap on the message was handled here. */
    public boolean handleMessageClick(IM im) {
        return false;
    }

    // Shown while a shared file is prepared; the list fragments call it.
    public void showLoadingDialog() {
        showWaiting();
    }

    public void dismissLoadingDialog() {
        dismissTip();
    }
}
