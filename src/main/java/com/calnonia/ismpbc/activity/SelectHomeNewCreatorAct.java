/*
 * Lets the owner of a group or hall hand ownership to another member. readIntentArgs loads the
 * home info from the controller or the cache depending on privacy, and loadContacts lists its
 * members minus the current user. Tapping a member opens a confirmation whose OK button goes to
 * TransferConfirmListener.
 */
package com.calnonia.ismpbc.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.controller.AldeRioCache;
import com.calnonia.ismpbc.controller.AldeRioController;
import com.calnonia.ismpbc.model.AldeRioInfo;
import com.calnonia.ismpbc.model.AldeRioMember;

public class SelectHomeNewCreatorAct extends SelectContactListPublicAct {
    /**
     * Package-private so that TransferConfirmListener and TransferResultCallback can read the home
     * id, the info and the privacy.
     */
    long homeId;
    AldeRioInfo homeInfo;
    int privacy;

    @Override
    protected String getTitleText() {
        // Privacy 6 uses the group-owner wording; any other value uses the hall-owner wording.
        String extra = privacy == 6 ? "群主" : "厅主";
        return "选择新" + extra;
    }

    @Override
    protected void loadContacts() {
        contacts.clear();
        contacts.addAll(homeInfo.getMemberList());
        // Drops only the first entry with the current user's id. The break stops the loop right
        // after the removal, so the index never runs past the shortened list.
        for (int i = 0; i < contacts.size(); i++) {
            CloudContact contact = contacts.get(i);
            if (contact.getAccountId() == BaseApplication.getInstance().getUserId()) {
                contacts.remove(i);
                break;
            }
        }
    }

    @Override
    protected void readIntentArgs(Bundle bundle) {
        super.readIntentArgs(bundle);
        homeId = bundle.getLong("KEY_EXTRA_1", 0L);
        // Privacy defaults to 6 when missing. With 6 the info comes from AldeRioController;
        // otherwise it comes from AldeRioCache.
        privacy = bundle.getInt("KEY_HOME_PRIVACY", 6);
        if (privacy == 6) {
            homeInfo = AldeRioController.getInstance().findInfo(homeId);
        } else {
            homeInfo = AldeRioCache.getInstance().getCachedInfo(homeId);
        }
        if (homeInfo == null) {
            forceFinish();
        }
    }

    @Override
    protected void setupTopbar(Topbar bar) {
        super.setupTopbar(bar);
        bar.setButtonsVisible(true, false, false);
    }

    @Override
    public boolean onFillingName(BaseViewHolder helper, CloudContact item, TextView nameView) {
        // Casts to AldeRioMember because the rows come from homeInfo.getMemberList().
        ContactHelper.highlightSearchKey(self, item, nameView, adapter.getSearchKey(),
                ((AldeRioMember) item).getNameConcernBackupConcernQuanNick(homeId));
        return true;
    }

    @Override
    protected void onItemClick(CloudContact contact) {
        // The name in the prompt is the member's name as resolved for this home id, and the same
        // role word fills both places in the message.
        String creatorName = contact.getNameConcernBackupConcernQuanNick(homeId);
        String title = privacy == 6 ? "群主" : "厅主";
        String msg = String.format("确定选择%s为新%s，你将自动放弃%s身份。", creatorName, title, title);
        new EditDialog.DialogBuilder(self)
                .setMessage(msg)
                .setOkButton(new TransferConfirmListener(this, contact))
                .create()
                .show();
    }

    @Override
    public boolean onFillingLeftCheckBox(BaseViewHolder helper, CloudContact item, CheckBox checkBox) {
        return false;
    }
}
