/*
 * Handles the response to the follow request sent by HomeFollowDialogListener. On success it
 * passes "5" to onDeliveryUpdate, which removes that home's title entry and leaves a relation
 * degree of 5, and posts an EventBus intent with homeId. Failures are ignored.
 */
package com.calnonia.ismpbc.application;

import android.content.Intent;

import com.calnonia.plugin.im.RoomApi;

import app.account.BaseApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class HomeFollowCallback extends RoomApi.JsonCallback {
    final HomeFollowDialogListener dialogListener;

    HomeFollowCallback(HomeFollowDialogListener paramAnonymous) {
        this.dialogListener = paramAnonymous;
    }

    @Override
    public void onSuccess(Object jObj, JSONObject extra) {
        BaseApplication.getInstance().onDeliveryUpdate(dialogListener.homeId, "5");
        Intent intent = new Intent("com.calnonia.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST");
        intent.putExtra("homeId", dialogListener.homeId);
        EventBus.getDefault().post(intent);
    }

    @Override
    public void onFailure(Object jObj, String errorMsg) {
    }
}
