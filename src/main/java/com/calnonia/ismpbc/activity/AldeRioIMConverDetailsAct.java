/*
 * Group conversation details screen whose room privacy value is always zero.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.ChatListPresenter;

public class AldeRioIMConverDetailsAct extends GroupIMConverDetailsActivity implements ChatListPresenter.AdapterCallback {

    @Override
    protected int getRoomPrivacy() {
        return 0;
    }
}
