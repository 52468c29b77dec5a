/*
 * Holds two static actions: opening the QR code scanner, and fetching the user's follow list and
 * saving it locally. loadContacts parses the response's list array into contacts keyed by account
 * id and hands that map to ContactHelper on a new background thread. Request failures are ignored.
 */
package com.calnonia.ismpbc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.account.BaseApplication;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.BaseContact;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Contact;
import com.calnonia.plugin.qrcode.CaptureActivityDeprecated;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.JsonUtil;
import http.RequestListener;

import java.util.HashMap;

import org.json.JSONArray;

public class GroupController {

    public static void openScanner(Activity act){
        Intent intent = new Intent(act, CaptureActivityDeprecated.class);
        ActivityNavigator.startIntent(act, intent);
    }


    public static void loadContacts(final Context context) {
        ContactHelper.requestFollowList(context, BaseApplication.getInstance().getUserId(), new RequestListener() {
            @Override
            public void onSuccess(Object tag, String respString) {
                try {
                    HashMap<Long,BaseContact> rs = new HashMap<>();
                    HashMap<Long, CloudContact> cs = new HashMap<>();
                    // A missing list field gives null; an empty map is then still saved.
                    JSONArray memberRecords = JsonUtil.parseJsonField(respString, "list", JSONArray.class);
                    if (memberRecords != null && memberRecords.length() >= 0) {
                        for (int n = 0; n < memberRecords.length(); n++) {
                            CloudContact contact = CloudContact.toCloudContact(memberRecords.optJSONObject(n));
                            BaseContact followMember = new Contact(contact, null);
                            // Both maps are keyed by account id, so a repeated id keeps the last
                            // record.
                            rs.put(followMember.getAccountId(),followMember);
                            cs.put(followMember.getAccountId(), contact);
                        }
                    }
                    // Saving runs on its own thread, off the request callback; cs is effectively
                    // final, so the anonymous thread can capture it.
                    new Thread(){
                        @Override
                        public void run() {
                            ContactHelper.saveFollowMap(context, BaseApplication.getInstance().getUserId(), cs);
                        }
                    }.start();
                } catch (Exception e) {
                    // A parse error here is printed, and nothing is saved.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException httpException) {

            }
        });
    }

}
