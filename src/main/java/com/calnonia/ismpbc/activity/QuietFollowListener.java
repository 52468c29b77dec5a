/*
 * Click handler for the quiet-follow choice in SearchWatchRoomAct's follow dialog. It sends a
 * quiet-follow request for the room's id and passes itself to QuietFollowCallback, which uses the
 * room, dialog and activity fields held here.
 */
package com.calnonia.ismpbc.activity;

import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.AldeRioInfo;

class QuietFollowListener implements View.OnClickListener{

    final AldeRioInfo info;
    final EditDialog dialog;
    final SearchWatchRoomAct activity;

    QuietFollowListener(SearchWatchRoomAct activity, AldeRioInfo info, EditDialog dialog) {
        this.activity = activity;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AldeRioApi.quietFollow(info.getId(), new QuietFollowCallback(this));
    }
}
