/*
 * Subclasses GroupIMConverDetailsActivity, overriding only getRoomPrivacy to return 0 while
 * implementing ChatListPresenter.AdapterCallback.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.ChatListPresenter;

public class TopicIMConverDetailsAct extends GroupIMConverDetailsActivity implements ChatListPresenter.AdapterCallback {
    @Override
    protected int getRoomPrivacy() {
        return 0;
    }
}
