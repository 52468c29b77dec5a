/*
 * Click handler that calls the same addContact API as AddContactClickListener for one contact and
 * hands itself to ConcernContactCallback, which reads the adapter and contact fields when the
 * reply arrives.
 */
package com.calnonia.ismpbc.adapter;

import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.imcache.helper.AldeRioApi;

class ConcernContactClickListener implements View.OnClickListener {
    final CommonActiveAdapter adapter;
    final CloudContact contact;

    ConcernContactClickListener(CommonActiveAdapter adapter, CloudContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        AldeRioApi.addContact(contact.getAccountId(), contact.getName(), new ConcernContactCallback(this));
    }
}
