/*
 * Handles the OK button of the ownership-transfer prompt by asking the server to make the chosen
 * contact the creator of the activity's home. It passes itself to TransferResultCallback so the
 * reply can reach both the activity and the contact.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

/**
 * Confirm listener for creator transfer.
 */
class TransferConfirmListener implements EditDialog.DialogBuilder.OnButtonClickListener {

    /**
     * Kept so the result callback can read homeId, homeInfo and privacy and then finish the
     * screen.
     */
    final SelectHomeNewCreatorAct activity;
    final CloudContact contact;

    TransferConfirmListener(SelectHomeNewCreatorAct activity, CloudContact contact) {
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, View button) {
        AldeRioApi.transferCreator(activity.homeId, contact.getAccountId(),
                new TransferResultCallback(this));
    }
}
