/*
 * Confirms an admin transfer. When the dialog's OK button is tapped, it sends the transfer
 * screen's home id and the chosen contact's account id to AldeRioApi.transferManager, and hands
 * itself to TransferRequestCallback for the reply.
 */
package com.calnonia.ismpbc.activity;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

class ConfirmTransferListener implements EditDialog.DialogBuilder.OnButtonClickListener {
    final OrganizeAdminTransfer transfer;
    final CloudContact contact;

    ConfirmTransferListener(OrganizeAdminTransfer t, CloudContact c) {
        transfer = t;
        contact = c;
    }

    @Override
    public void onClick(DialogInterface dlg, View content) {
        AldeRioApi.transferManager(transfer.homeId, contact.getAccountId(), new TransferRequestCallback(this));
    }
}
