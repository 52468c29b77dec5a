package com.calnonia.core.model;

import java.io.Serializable;

/**
 * A picture picked or shown in the app: its path (local or on the server), its real size, its
 * mime type code and the selection state in a picker.
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String path;
    private String content;
    private int realWidth;
    private int realHeight;
    private int mimeType;
    private boolean checked;
    private boolean cache;
    private boolean old;
    private boolean originalPic;

    public ImageBean() {
    }

    public ImageBean(String path) {
        this.path = path;
    }

    public ImageBean(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRealWidth() {
        return realWidth;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public int getRealHeight() {
        return realHeight;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** True when the picture is a cached copy rather than a file the user picked. */
    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    /** True for a picture that was already there before this selection. */
    public boolean isOld() {
        return old;
    }

    public void setOld(boolean old) {
        this.old = old;
    }

    public boolean isOriginalPic() {
        return originalPic;
    }

    public void setOriginalPic(boolean originalPic) {
        this.originalPic = originalPic;
    }
}
