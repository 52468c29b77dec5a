package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class GroupReportModel implements Serializable {

    private static final long serialVersionUID = 0L;

    private long feedId;
    private String reportedcurl;
    private long feedCommentId;
    private long homeId;
    private long showAccountId;
    private long areaid;
    private int subtype;
    private String reportTitle;
    private long articleId;
    private long rmsgId;

    public GroupReportModel() {
    }

    public GroupReportModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.feedId = json.optLong("feedId");
        this.reportedcurl = json.optString("reportedcurl");
        this.feedCommentId = json.optLong("feedCommentId");
        this.homeId = json.optLong("homeId");
        this.showAccountId = json.optLong("showAccountId");
        this.areaid = json.optLong("areaid");
        this.subtype = json.optInt("subtype");
        this.reportTitle = json.optString("reportTitle");
        this.articleId = json.optLong("articleId");
        this.rmsgId = json.optLong("rmsgId");
    }

    public long getFeedId() {
        return feedId;
    }

    public String getReportedcurl() {
        return reportedcurl;
    }

    public long getFeedCommentId() {
        return feedCommentId;
    }

    public long getHomeId() {
        return homeId;
    }

    public long getShowAccountId() {
        return showAccountId;
    }

    public long getAreaid() {
        return areaid;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public long getArticleId() {
        return articleId;
    }

    public long getRmsgId() {
        return rmsgId;
    }

    public void setRmsgId(long rmsgId) {
        this.rmsgId = rmsgId;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public void setShowAccountId(long showAccountId) {
        this.showAccountId = showAccountId;
    }

    public void setHomeId(long homeId) {
        this.homeId = homeId;
    }

    public void setReportedcurl(String reportedcurl) {
        this.reportedcurl = reportedcurl;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setFeedCommentId(long feedCommentId) {
        this.feedCommentId = feedCommentId;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    // Report of a content item: its id, the account that posted it and the report sub type.
    public GroupReportModel(long targetId, long showAccountId, int subtype) {
        this.feedId = targetId;
        this.showAccountId = showAccountId;
        this.subtype = subtype;
    }

}
