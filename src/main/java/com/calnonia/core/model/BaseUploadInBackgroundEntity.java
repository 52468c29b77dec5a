package com.calnonia.core.model;

import java.io.Serializable;

/**
 * Something the background upload queue sends (a chat message, a post). uidStr names one upload
 * attempt and uidLong the entity; belongTo groups the entities of one conversation or list.
 */
public abstract class BaseUploadInBackgroundEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String uidStr;
    protected long uidLong;
    private transient boolean uploading;

    /** The key of the list or conversation the entity belongs to. */
    public abstract String getBelongToStr();

    /** Makes uidStr and uidLong for a new upload attempt. */
    public void generateUidStr() {
        uidStr = getBelongToStr() + "_" + System.nanoTime();
    }

    /**
     * Asked when the entity is first in the queue: 1 to wait and ask again later, 2 to drop it
     * from the queue, anything else to upload it now.
     */
    public abstract int yourTurn();

    /** Called when the queue dropped the entity. */
    public abstract void killed();

    public String getUidStr() {
        return uidStr;
    }

    public long getUidLong() {
        return uidLong;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
