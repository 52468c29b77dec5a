/*
 * Receives the sub-group list request's result for one load type and passes it to the screen's
 * refresh layout. A success is wrapped in a GroupListPageLoader that merges the response, and a
 * failure passes null and shows the error message.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import org.json.JSONObject;

import com.calnonia.util.Toaster;

class GroupListResponseHandler extends RoomApi.JsonCallback {
    final SubscribeAccountSettingSubGroupListAct activity;
    final int loadType; // 0:refresh  1:loadMore

    GroupListResponseHandler(SubscribeAccountSettingSubGroupListAct activity, int loadType) {
        this.activity = activity;
        this.loadType = loadType;
    }

    @Override
    public void onSuccess(Object sender, final JSONObject response) {

        activity.refreshLayout.showFirstPageData(new GroupListPageLoader(this, response));
    }

    @Override
    public void onFailure(Object sender, final String error) {

        activity.refreshLayout.showFirstPageData(null);
        Toaster.showMessage(error);

    }
}
