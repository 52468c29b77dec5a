/*
 * A mutable holder that one share flow fills through setters and a platform sharer reads back.
 * There is no validation: strings default to null, type to 0 and the flags to false until they are
 * set.
 */
package com.calnonia.plugin.share.myShare;

import android.graphics.Bitmap;

/**
 * What one share carries to a platform: the platform name ("Wechat", "WechatMoments", "QQ",
 * "QZone", "ShortMessage"), the texts, the link (and the WeChat variant of it), the picture
 * as a URL, a local file or a bitmap.
 */
public class ShareContent {

    /**
     * Compared against the platform names listed above; nothing here checks the value.
     */
    private String platform;
    private String title;
    private String content;
    private String url;
    /**
     * A separate link used when sharing to WeChat, which may differ from url.
     */
    private String wxUrl;
    private String picUrl;
    /**
     * filePath holds the shared file itself, and fileImagePath holds the picture that goes with
     * it.
     */
    private String filePath;
    private String fileImagePath;
    /**
     * The same Bitmap object is stored and returned, so whoever recycles it affects this share.
     */
    private Bitmap image;
    /**
     * Stays 0 unless set; the values are interpreted by the code that sends the share.
     */
    private int type;
    /**
     * Set by the caller; nothing in this class derives either flag from picUrl or the other
     * fields.
     */
    private boolean httpImg;
    private boolean qqOnlyImg;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The cover picture of a shared video. */
    public String getFileImagePath() {
        return fileImagePath;
    }

    public void setFileImagePath(String fileImagePath) {
        this.fileImagePath = fileImagePath;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isHttpImg() {
        return httpImg;
    }

    public void setHttpImg(boolean httpImg) {
        this.httpImg = httpImg;
    }

    public boolean isQQOnlyImg() {
        return qqOnlyImg;
    }

    public void setQQOnlyImg(boolean qqOnlyImg) {
        this.qqOnlyImg = qqOnlyImg;
    }
}
