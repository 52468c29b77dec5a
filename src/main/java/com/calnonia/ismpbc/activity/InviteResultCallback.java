/*
 * Handles the result of the direct member invite: a failure clears the waiting tip and shows the
 * server's error text, while success schedules the post-invite refresh.
 */
package com.calnonia.ismpbc.activity;

import com.calnonia.plugin.im.RoomApi;

import com.calnonia.util.ToastUtil;

import org.json.JSONObject;

class InviteResultCallback extends RoomApi.JsonCallback {
    final JoinRequestCallback joinRequest;

    InviteResultCallback(JoinRequestCallback joinRequest) {
        this.joinRequest = joinRequest;
    }
    @Override
    public void onFailure(Object o, String strErrCode) {
        joinRequest.activity.dismissTipDelayed();
        ToastUtil.show(strErrCode);
    }

    @Override
    public void onSuccess(Object tag, JSONObject dataObj) {
        // RefreshGroupRunnable runs 1500 ms later on the activity's handler, and the waiting tip
        // stays visible until then.
        joinRequest.activity.inviteRefreshHandler.postDelayed(new RefreshGroupRunnable(this), 1500);
    }


}
