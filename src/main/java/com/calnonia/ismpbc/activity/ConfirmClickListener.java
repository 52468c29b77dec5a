/*
 * Sends the reason typed into the invite-approval dialog, together with the pending account ids,
 * to the activity's join-request submission.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.widget.view.EditDialog;

class ConfirmClickListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final JoinRequestCallback joinRequest;

    ConfirmClickListener(JoinRequestCallback joinRequest) {
        this.joinRequest = joinRequest;
    }

    @Override
    public void onClick(DialogInterface dialog, View v) {
        // A reason made only of whitespace becomes empty after trim.
        String input = ((EditDialog) dialog).getEditText().getText().toString().trim();
        joinRequest.activity.submitJoinRequest(joinRequest.accountIds, input);
    }

}
