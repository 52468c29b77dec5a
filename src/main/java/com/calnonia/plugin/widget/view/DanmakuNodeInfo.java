/*
 * A serializable bean describing one bullet-comment line for a home. It holds the two contacts
 * involved, the action and content texts, the content already split into two display lines, a
 * trailing icon resource and the cover type for each person's logo. It holds no logic; every field
 * is set and read as given.
 */
package com.calnonia.plugin.widget.view;

import com.calnonia.core.model.CloudContact;

import java.io.Serializable;

/**
 * One bullet-comment ("danmu") line of a home: who did what to whom ("sender action receiver:
 * content"), the icon drawn after the content, and the two lines it is laid out in. The logo
 * cover types mark a person as the home's creator (2) or a manager (3).
 */
public class DanmakuNodeInfo implements Serializable {
    /**
     * A fixed id keeps previously serialised instances readable after fields are added, instead of
     * letting Java derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;


    /**
     * Defaults to 0 until set.
     */
    private long homeId;
    /**
     * Serialising an instance also serialises these contacts, so that only succeeds if
     * CloudContact is itself serializable.
     */
    private CloudContact sender;
    private CloudContact receiver;
    private String actionStr;
    private String contentStr;
    /**
     * The two lines are stored apart from contentStr; nothing here keeps them in step when
     * contentStr changes.
     */
    private String contentLine1;
    private String contentLine2;
    /**
     * A drawable resource id, 0 until set.
     */
    private int tailIconResIdAfterContentStr;
    /**
     * Each side of the line carries its own cover type, set independently of the other.
     */
    private int senderPersonLogoCoverType;
    private int receiverPersonLogoCoverType;

    public long getHomeId() {
        return homeId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public CloudContact getSender() {
        return sender;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

    public CloudContact getReceiver() {
        return receiver;
    }

    public void setReceiver(CloudContact receiver) {
        this.receiver = receiver;
    }

    public String getActionStr() {
        return actionStr;
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public String getContentLine1() {
        return contentLine1;
    }

    public void setContentLine1(String contentLine1) {
        this.contentLine1 = contentLine1;
    }

    public String getContentLine2() {
        return contentLine2;
    }

    public void setContentLine2(String contentLine2) {
        this.contentLine2 = contentLine2;
    }

    public int getTailIconResIdAfterContentStr() {
        return tailIconResIdAfterContentStr;
    }

    public void setTailIconResIdAfterContentStr(int tailIconResIdAfterContentStr) {
        this.tailIconResIdAfterContentStr = tailIconResIdAfterContentStr;
    }

    public int getSenderPersonLogoCoverType() {
        return senderPersonLogoCoverType;
    }

    public void setSenderPersonLogoCoverType(int senderPersonLogoCoverType) {
        this.senderPersonLogoCoverType = senderPersonLogoCoverType;
    }

    public int getReceiverPersonLogoCoverType() {
        return receiverPersonLogoCoverType;
    }

    public void setReceiverPersonLogoCoverType(int receiverPersonLogoCoverType) {
        this.receiverPersonLogoCoverType = receiverPersonLogoCoverType;
    }
}
