/*
 * Click handler for the plain-follow choice in SearchWatchRoomAct's follow dialog. It sends a
 * follow request for the room's id, and FollowCallback then reads this object's three fields to
 * update the room, the list and the dialog.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;

class FollowListener implements View.OnClickListener{

    final AldeRioInfo info;
    final EditDialog dialog;
    final SearchWatchRoomAct activity;

    FollowListener(SearchWatchRoomAct activity, AldeRioInfo info, EditDialog dialog) {
        this.activity = activity;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AldeRioApi.follow(info.getId(), new FollowCallback(this));
    }
}
