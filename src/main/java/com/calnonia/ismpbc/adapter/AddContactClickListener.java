/*
 * Click handler that sends an add-contact request for one contact and passes itself to
 * AddContactCallback.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;

class AddContactClickListener implements View.OnClickListener {
    /**
     * Package-visible so AddContactCallback can reach the adapter and contact when the reply
     * arrives.
     */
    final CommonActiveAdapter adapter;
    final CloudContact contact;

    AddContactClickListener(CommonActiveAdapter adapter, CloudContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        AldeRioApi.addContact(contact.getAccountId(), contact.getName(), new AddContactCallback(this));
    }
}
