/*
 * Lets the current user pick one member of a home as its new administrator. readIntentArgs loads
 * the home from the entity cache by id and closes the screen if it is not cached. loadContacts
 * fills the selection list from the home's members, minus the current user. Picking a contact
 * opens a confirmation dialog whose OK button hands this screen and the contact to
 * ConfirmTransferListener. That listener and its callback later read homeId, homeInfo and
 * homePrivacy from here.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;
import com.calnonia.ismpbc.util.EntityCacheController;

import app.account.BaseApplication;

public class OrganizeAdminTransfer extends SelectContactListPublicAct {
    AldeRioInfo homeInfo;
    long homeId;
    int homePrivacy;

    @Override
    protected void readIntentArgs(Bundle args) {
        super.readIntentArgs(args);
        homeId = args.getLong("homeId");
        // Defaults to 6 when absent; TransferRequestCallback saves the cache only when this equals
        // 6.
        homePrivacy = args.getInt("KEY_HOME_PRIVACY", 6);
        homeInfo = EntityCacheController.switchAccountCache().getModelById(AldeRioInfo.class, homeId);
        if (homeInfo == null) {
            forceFinish();
        }
    }


    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // Only one new administrator can be chosen at a time.
        adapter.setSingleSelection(true);
    }

    @Override
    protected void setupTopbar(Topbar topbar) {
        super.setupTopbar(topbar);
        topbar.showButtons(true, false, false);
    }

    @Override
    protected String getTitleText() {
        return "选择新管理员";
    }

    @Override
    protected void loadContacts() {
        // Rebuilt from the cached member list on each load; the loop removes only the first entry
        // matching the current user's account id.
        contacts.clear();
        contacts.addAll(homeInfo.getMemberList());
        // 当前用户不能把管理员转让给自己
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getAccountId() == BaseApplication.getInstance().getUserId()) {
                contacts.remove(i);
                break;
            }
        }
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView nameView) {
        // The cast requires every contact to be a AldeRioMember, as the home's member list
        // supplies.
        ContactHelper.highlightSearchKey(self, item, nameView, adapter.getSearchKey(), ((AldeRioMember) item).getNameConcernBackupConcernQuanNick(homeId));
        return true;
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox check) {
        return false;
    }

    @Override
    protected void onItemSelected(CloudContact contact) {
        String message = String.format("确定选择%s为新%s，你将自动放弃%s身份。", contact.getNameConcernBackupConcernQuanNick(homeId), "管理员", "管理员");
        new EditDialog.DialogBuilder(self).setMessage(message).setOkButton(new ConfirmTransferListener(this, contact)).create().show();
    }
}
