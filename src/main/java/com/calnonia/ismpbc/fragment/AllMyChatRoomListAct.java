package com.calnonia.ismpbc.fragment;

import android.os.Bundle;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.util.WidgetUtil;

/**
 * 我的聊天室: the user's chat rooms (homes of privacy 7); a tapped one opens its chat. With
 * "BUNDLE_HOT_FLAG" 1 only the rooms with a hot record (热聊) are listed.
 */
public class AllMyChatRoomListAct extends AllMyOrganizationListAct {
    private int hotFlag;

    @Override
    protected void readIntentArgs(Bundle extras) {
        if (extras != null) {
            hotFlag = extras.getInt("BUNDLE_HOT_FLAG", 0);
        }
    }

    @Override
    protected String getTitleText() {
        return hotFlag == 1 ? "热聊聊天室" : "我的聊天室";
    }

    @Override
    protected void loadList() {
        AldeRioApi.getMyHomeList(7, listCallback);
    }

    @Override
    protected boolean accept(AldeRioInfo info) {
        return hotFlag != 1 || info.getHotRecord() != null;
    }

    @Override
    protected void onItemSelected(AldeRioInfo info) {
        WidgetUtil.openHomeChat(self, info);
    }
}
