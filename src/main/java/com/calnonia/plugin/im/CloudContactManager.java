/*
 * Looks up a cloud contact by id in three ContactCache tiers in turn, pending, then cached, then
 * local, and returns the first hit. On a full miss it starts a server query and returns null, and
 * the callback later receives the parsed contact, which is then stored as a local contact. A
 * caller that is not logged in gets null with no request.
 */
package com.calnonia.plugin.im;

import android.annotation.SuppressLint;
import android.content.Context;

import app.account.BaseApplication;
import app.sync.ContactCache;
import com.calnonia.core.controller.ContactHelper;
import com.calnonia.core.http.HTTPException;
import com.calnonia.core.model.CloudContact;
import com.calnonia.util.JsonUtil;
import http.RequestListener;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CloudContactManager {
    private static CloudContactManager instance;

    /**
     * The context passed in is not kept.
     */
    private CloudContactManager(Context context) {
    }

    public static CloudContactManager getInstance() {
        if (instance == null) {
            instance = new CloudContactManager(BaseApplication
                    .getInstance());
        }
        return instance;
    }

    /**
     * 获取云通讯录，如果本地无有数据就去服务器获取，有可能为null
     *
     * @param cloudId
     * @return
     */
    public CloudContact getContact(final long cloudId, final CloudContactCallback callback) {
        if (!BaseApplication.getInstance().isLoggedIn()) {
            return null;
        }
        CloudContact contact = ContactCache.getInstance().getPendingContact(cloudId);
        if (contact != null) {
            return contact;
        }
        contact = ContactCache.getInstance().getCachedContact(cloudId);
        if (contact != null) {
            return contact;
        }
        contact = ContactCache.getInstance().getLocalContact(cloudId);
        if (contact != null) {
            return contact;
        } else {
            // The result arrives asynchronously, so this call returns null even when the query
            // later succeeds.
            ContactHelper.queryMobilePerson(0, cloudId, new RequestListener() {

                @Override
                public void onSuccess(Object requester, String content) {
                    try {
                        // The contact is parsed from the "data" object of the response. The
                        // callback runs before the contact is cached; if it throws, including when
                        // it is null, the exception is printed and the contact is not stored.
                        CloudContact contact = CloudContact.toCloudContact(JsonUtil.getValue(content, "data", JSONObject.class));
                        callback.onLoaded(contact);
                        ContactCache.getInstance().putLocalContact(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request is ignored, so the callback is never called and the caller gets
                // nothing back.
                @Override
                public void onFailure(Object requester, HTTPException exception) {

                }
            });
            return null;
        }
    }

    public CloudContact getContactOrFetch(long cloudId, long uid, CloudContactCallback callback) {
        // uid is not used; only cloudId and the callback are passed on.
        return getContact(cloudId, callback);
    }

    public interface CloudContactCallback {
        void onLoaded(CloudContact contact);
    }
}
