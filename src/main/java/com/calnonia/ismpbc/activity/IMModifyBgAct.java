package com.calnonia.ismpbc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ChatBackgroundManager;

import org.json.JSONObject;

import app.account2.AccountApi;

/**
 * Picks one of the bundled chat backgrounds (bg_myrecord_N) for a chat: a friend's chat when
 * toAccountId > 0, else a home's chat when homeId > 0, else the account's default. The choice is
 * the number N, kept on the server and in ChatBackgroundManager, which shows a numeric value as
 * that drawable.
 */
public class IMModifyBgAct extends GroupModifyDrawerLayoutBgAct {

    private long toAccountId;
    private long homeId;

    @Override
    protected void readIntentArgs(Bundle arguments) {
        if (arguments != null) {
            toAccountId = arguments.getLong("toAccountId");
            homeId = arguments.getLong("homeId");
        }
    }

    /** The saved background of this chat when it is a bundled one, else 0. */
    @Override
    protected int loadSavedIndex() {
        String saved = ChatBackgroundManager.getInstance().getSavedBackground(toAccountId, homeId);
        if (!TextUtils.isEmpty(saved) && TextUtils.isDigitsOnly(saved)) {
            try {
                return Integer.parseInt(saved);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    protected void saveAndBroadcastIndex(final int index) {
        final String value = String.valueOf(index);
        RoomApi.JsonCallback callback = new RoomApi.JsonCallback() {
            @Override
            public void onFailure(Object tag, String errorMessage) {
                dismissTipDelayed();
                showToast(errorMessage);
                selectedIndex = savedIndex;
            }

            @Override
            public void onSuccess(Object tag, JSONObject jsonObject) {
                savedIndex = index;
                ChatBackgroundManager.getInstance().setChatBackground(toAccountId, homeId, value);
                eventBus.post(new Intent("com.calnonia.lx.help.group.ACTION_CHAT_SET_BG_FINISH"));
                dismissTipDelayed();
                finish();
            }
        };
        showWaiting();
        if (toAccountId > 0) {
            AldeRioApi.setFriendChatBackground(toAccountId, value, callback);
        } else if (homeId > 0) {
            AldeRioApi.setHomeChatBackground(homeId, value, callback);
        } else {
            AccountApi.setAccountConfig("bgImageFlag", value, callback);
        }
    }
}
