/*
 * Positive-button listener for the join dialog in checkJoinGroupBeforeInteract. A click sends a
 * follow request for homeId through AldeRioApi, and HomeFollowCallback handles the response; the
 * application argument is not kept.
 */
package com.calnonia.ismpbc.application;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

class HomeFollowDialogListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final long homeId;

    HomeFollowDialogListener(GroupApplication application, long v) {
        this.homeId = v;
    }

    @Override
    public void onClick(DialogInterface mDialog, View view) {
        AldeRioApi.followHome(homeId, 0, new HomeFollowCallback(this));
    }
}
