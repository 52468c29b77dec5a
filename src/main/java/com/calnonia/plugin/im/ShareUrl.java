/*
 * Shared link with a title, a body, an image and some metadata, read from JSON. The JSON
 * constructor turns a relative image path into an absolute one against the server base URL.
 * Getters strip <br> tags, and the title falls back to shortened content and then to a fixed
 * placeholder. createTime can be set only while it is still zero.
 */
package com.calnonia.plugin.im;

import app.config.ServerUrls;

import com.calnonia.util.ImageUrlUtil;
import com.calnonia.util.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享链接实体类
 */
public class ShareUrl implements Serializable {
    private static final long serialVersionUID = 0L;
    private String url;
    private String title;   //标题
    private String content;//内容
    private String image;//图片
    private int type;
    private long createTime;//时间
    private int status;

    public ShareUrl() {
    }

    public ShareUrl(JSONObject json) {
        url = json.optString("url");
        title = json.optString("title");
        content = json.optString("content");
        image = getImage(json.optString("image"));
        type = json.optInt("type");
        status = json.optInt("status");
        createTime = json.optLong("createTime");
    }

    public String getContent() {
        return StringUtils.isNotEmpty(content) ? content.replace("<br>", "") : "";
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getImage() {
        return image;
    }

    /**
     * Null or empty input becomes an empty string, and a relative path gets the server base URL
     * prefixed; anything else, or an error in the check, returns the input unchanged.
     */
    public String getImage(String s) {
        try {
            if (StringUtils.isEmpty(s))
                return "";
            if (ImageUrlUtil.isRelativePath(s))
                return ServerUrls.baseUrl + s;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        if (StringUtils.isNotEmpty(title)) {
            return StringUtils.isNotEmpty(title) ? title.replace("<br>", "") : "";
        }
        if (StringUtils.isNotEmpty(getContent())) {
            // Content longer than 30 characters is cut to its first 25 plus "...": a 40-character
            // body gives 25 characters and the ellipsis, while a 30-character body is returned
            // whole.
            if (getContent().length() > 30)
                return getContent().substring(0, 25) + "...";
            return getContent();
        }
        // Placeholder used when both title and content are empty.
        return "标题";
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        // Only a zero createTime is replaced, so a time from JSON or from an earlier call is kept.
        if (this.createTime != 0)
            return;
        this.createTime = createTime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
