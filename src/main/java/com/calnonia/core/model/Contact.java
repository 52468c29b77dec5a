package com.calnonia.core.model;

import android.text.TextUtils;

/**
 * A person of the contact lists, joining the phone book entry (localContact) with the app account
 * of the same mobile number (cloudContact). Either may be missing; the account wins for the name,
 * logo and id, the phone book for the mobile number.
 */
public class Contact extends BaseContact {
    private static final long serialVersionUID = 1L;

    private CloudContact cloudContact;
    private BaseContact localContact;

    public Contact() {
    }

    public Contact(CloudContact cloudContact, BaseContact localContact) {
        this.cloudContact = cloudContact;
        this.localContact = localContact;
    }

    public CloudContact getCloudContact() {
        return cloudContact;
    }

    public void setCloudContact(CloudContact cloudContact) {
        this.cloudContact = cloudContact;
    }

    public BaseContact getLocalContact() {
        return localContact;
    }

    public void setLocalContact(BaseContact localContact) {
        this.localContact = localContact;
    }

    @Override
    public long getAccountId() {
        if (cloudContact != null) {
            return cloudContact.getAccountId();
        }
        return localContact != null ? localContact.getAccountId() : super.getAccountId();
    }

    @Override
    public long getId() {
        if (cloudContact != null) {
            return cloudContact.getId();
        }
        return localContact != null ? localContact.getId() : super.getId();
    }

    @Override
    public String getName() {
        if (cloudContact != null) {
            return cloudContact.getName();
        }
        return localContact != null ? localContact.getName() : super.getName();
    }

    @Override
    public String getLogo() {
        if (cloudContact != null) {
            return cloudContact.getLogo();
        }
        return localContact != null ? localContact.getLogo() : super.getLogo();
    }

    @Override
    public String getMobile() {
        if (localContact != null && !TextUtils.isEmpty(localContact.getMobile())) {
            return localContact.getMobile();
        }
        if (cloudContact != null) {
            return cloudContact.getMobile();
        }
        return super.getMobile();
    }

    @Override
    public int getFriendFlag() {
        return cloudContact != null ? cloudContact.getFriendFlag() : 0;
    }

    public int getFansFriendFlag() {
        return cloudContact != null ? cloudContact.getFansFriendFlag() : 0;
    }

    public int getOftenFriendFlag() {
        return cloudContact != null ? cloudContact.getOftenFriendFlag() : 0;
    }

    public int getOftenFansFriendFlag() {
        return cloudContact != null ? cloudContact.getOftenFansFriendFlag() : 0;
    }

    /**
     * The state shown in the phone-book list: "邀请" for a number without account, otherwise the
     * relation with the account ("添加", "等待验证", "接受", "已添加").
     */
    public String getContactTypeStrForLocalList() {
        if (cloudContact == null) {
            return "邀请";
        }
        return cloudContact.getStatusStrForNewFriend();
    }
}
