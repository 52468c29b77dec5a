/*
 * Handles the OK button of the rmsg delete dialog: it sends the delete request for the bound
 * rmsg's id and passes itself to RmsgDeleteCallback so the reply removes that same rmsg.
 */
package com.calnonia.ismpbc.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.Rmsg;

/**
 * 删除确认监听器
 */
class RmsgDeleteConfirmListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final Rmsg rmsg;
    final CommonRmsgAdapter.RenderConfig config;

    RmsgDeleteConfirmListener(Rmsg rmsg, CommonRmsgAdapter.RenderConfig config) {
        this.rmsg = rmsg;
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, View view) {
        // The id is sent as a string, and the dialog is not dismissed here.
        AldeRioApi.deleteRmsg("" + rmsg.getId(), new RmsgDeleteCallback(this));
    }
}
