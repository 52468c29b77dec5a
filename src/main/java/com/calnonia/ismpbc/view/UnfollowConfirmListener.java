/*
 * OK-button handler for the unfollow confirmation dialog. It carries the button, contact and
 * listener so that, after AldeRioApi.unfollowUser answers, UnfollowResultCallback can reach them
 * through these package-visible fields.
 */
package com.calnonia.ismpbc.view;

import android.content.DialogInterface;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.EditDialog;
import com.calnonia.imcache.helper.AldeRioApi;

class UnfollowConfirmListener implements EditDialog.DialogBuilder.OnButtonClickListener {

    final CusFollowStateButtonForPersonalPage page;
    final CloudContact contact;
    final CusFollowStateButton.FollowChangeListener listener;

    UnfollowConfirmListener(CusFollowStateButtonForPersonalPage page, CloudContact contact, CusFollowStateButton.FollowChangeListener listener) {
        this.page = page;
        this.contact = contact;
        this.listener = listener;
    }

    /**
     * Passes itself to the callback instead of the three fields, so the callback reads them from
     * here.
     */
    @Override
    public void onClick(DialogInterface dlg, View aty) {
        AldeRioApi.unfollowUser(contact.getAccountId(),
                new UnfollowResultCallback(this));
    }
}
