/*
 * Carries the activity and page from loadFans to the response. Success wraps the JSON in a
 * FanListDataProvider and passes it to showFirstPageData; failure passes null and toasts the
 * message.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;
import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

class FanListLoadCallback extends RoomApi.JsonCallback {

    final ChannelFanListAct activity;

    /**
     * 0 for the first load and refresh, 1 for load-more. FanListDataProvider reads it to decide
     * whether to clear fanList.
     */
    final int page;


    FanListLoadCallback(ChannelFanListAct act, int _p) {
        activity = act;

        page = _p;

    }

    @Override
    public void onFailure(Object e, String msg) {
        activity.refreshLayout.showFirstPageData(null);
        ToastUtil.toast(msg);
    }

    @Override
    public void onSuccess(Object result, JSONObject json) {
        activity.refreshLayout.showFirstPageData(new FanListDataProvider(this,json));
    }
}
