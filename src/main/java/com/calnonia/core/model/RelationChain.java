package com.calnonia.core.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One node of a relation chain between two people: the person at the node and how the previous
 * person calls them. The first node of a chain is its header.
 */
public class RelationChain implements Serializable, MultiItemEntity {
    private static final long serialVersionUID = 1L;
    public static final int TYPE_HEADER = 3001;
    public static final int TYPE_BODY = 3002;

    private CloudContact user;
    private String call;
    private int itemType = TYPE_BODY;

    public RelationChain(JSONObject json) {
        json = ContactJsonUtils.nonNull(json);
        JSONObject userJson = json.optJSONObject("user");
        user = CloudContact.toCloudContact(userJson != null ? userJson : json);
        call = json.optString("call");
        if (json.optInt("isHeader") == 1) {
            itemType = TYPE_HEADER;
        }
    }

    public CloudContact getUser() {
        return user;
    }

    public String getCall() {
        return call;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
