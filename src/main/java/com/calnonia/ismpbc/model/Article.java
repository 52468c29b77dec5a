/*
 * Holds one article, shown either as a list row or as a header, parsed from a server JSON object.
 * The constructor reads scalars with opt* defaults, the first commenter and first comment, and a
 * list of integer attitude counts. getItemType works out the row type from id, year, month and
 * searchNode, and the ListItem members return fixed empty values because an article has no person
 * data. articleToJson writes back only id, title, url and image.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.ListItem;
import com.calnonia.core.model.Reputation;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a ListItem, an article answers the person-oriented members with empty strings, 0 and an empty
 * list.
 */
public class Article extends AbsModel implements MultiItemEntity, ListItem {

    private static final long serialVersionUID = 0L;

    private String image;
    private String topicImage;
    private int imageWidth;
    private int imageHeight;
    private String title;
    private String url;
    /**
     * optDouble gives NaN, not 0, when realScore is missing.
     */
    private double realScore;
    private int commentNum;
    private int forwardNum;
    private int viewNum;
    private CloudContact firstCommenter;
    private long id;
    private long saveTime;
    private int year;
    private int month;
    private int status;
    private int allAgreeRate;
    private int allNeutralRate;
    private int allDisAgreRate;
    private String sourceWeb;
    private long senderAid;
    private int saveFlag;
    private String realScoreDisplayString;
    private int attitudeCount;
    private int itemType;
    private int relationForwardNum;
    private List<Comment> commentList;
    private List<Comment> slipList;
    private boolean showRedirectLayout;
    private String tag;
    private String bodyJsonStr;
    /**
     * Filled in JSON order with optInt, so an entry that is not a number keeps its position as 0:
     * [3, "x", 5] becomes [3, 0, 5].
     */
    private ArrayList<Integer> attitudeNumList = new ArrayList<Integer>();
    private long fileLastModifyTime;
    private long createTime;
    private String content;
    private long firstCommentId;
    private Comment firstComment;
    private boolean hasBottomThinLine;
    private boolean searchNode;
    private String author;
    private String sourceIcon;

    public Article() {
    }

    /**
     * A null json returns at once with strings and firstComment null, numbers 0 and
     * attitudeNumList empty.
     */
    public Article(JSONObject json) {
        if (json == null) {
            return;
        }
        this.image = json.optString("image");
        this.topicImage = json.optString("topicImage");
        this.imageWidth = json.optInt("imageWidth");
        this.imageHeight = json.optInt("imageHeight");
        this.title = json.optString("title");
        this.url = json.optString("url");
        this.realScore = json.optDouble("realScore");
        this.commentNum = json.optInt("commentNum");
        this.forwardNum = json.optInt("forwardNum");
        this.viewNum = json.optInt("viewNum");
        // Read from the article object under the firstCommenter key.
        this.firstCommenter = CloudContact.toCloudContact(json, "firstCommenter");
        this.id = json.optLong("id");
        this.saveTime = json.optLong("saveTime");
        this.year = json.optInt("year");
        this.month = json.optInt("month");
        this.status = json.optInt("status");
        this.allAgreeRate = json.optInt("allAgreeRate");
        this.allNeutralRate = json.optInt("allNeutralRate");
        this.allDisAgreRate = json.optInt("allDisAgreRate");
        this.sourceWeb = json.optString("sourceWeb");
        this.senderAid = json.optLong("senderAid");
        this.saveFlag = json.optInt("saveFlag");
        this.realScoreDisplayString = json.optString("realScoreDisplayString");
        this.attitudeCount = json.optInt("attitudeCount");
        this.itemType = json.optInt("itemType");
        this.relationForwardNum = json.optInt("relationForwardNum");
        this.showRedirectLayout = json.optBoolean("showRedirectLayout");
        this.tag = json.optString("tag");
        this.bodyJsonStr = json.optString("bodyJsonStr");
        JSONArray attitudeNumListArray = json.optJSONArray("attitudeNumList");
        if (attitudeNumListArray != null) {
            JSONArray array = attitudeNumListArray;
            for (int i = 0; i < array.length(); i++) {
                attitudeNumList.add(array.optInt(i));
            }
        }
        this.fileLastModifyTime = json.optLong("fileLastModifyTime");
        this.createTime = json.optLong("createTime");
        this.content = json.optString("content");
        this.firstCommentId = json.optLong("firstCommentId");
        // firstComment is null when the key is missing or is not an object, even if firstCommentId
        // is non-zero.
        this.firstComment = json.optJSONObject("firstComment") == null ? null : new Comment(json.optJSONObject("firstComment"));
        this.hasBottomThinLine = json.optBoolean("hasBottomThinLine");
        this.searchNode = json.optBoolean("searchNode");
        this.author = json.optString("author");
        this.sourceIcon = json.optString("sourceIcon");
    }

    public String getImage() {
        return image;
    }

    public String getTopicImage() {
        return topicImage;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public double getRealScore() {
        return realScore;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getForwardNum() {
        return forwardNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public CloudContact getFirstCommenter() {
        return firstCommenter;
    }

    public long getId() {
        return id;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getStatus() {
        return status;
    }

    public int getAllAgreeRate() {
        return allAgreeRate;
    }

    public int getAllNeutralRate() {
        return allNeutralRate;
    }

    public int getAllDisAgreRate() {
        return allDisAgreRate;
    }

    public String getSourceWeb() {
        return sourceWeb;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public int getSaveFlag() {
        return saveFlag;
    }

    public String getRealScoreDisplayString() {
        return realScoreDisplayString;
    }

    public int getAttitudeCount() {
        return attitudeCount;
    }

    /**
     * The header check comes first: id 0 with month 5 gives 99 even if searchNode is set, id 12
     * with searchNode true gives 4, and id 12 without it gives the parsed itemType.
     */
    public int getItemType() {
        // A year/month header of the collected list (no id) is 99; an article listed among search
        // results is the search lists' article type 4.
        if (id == 0 && (year > 0 || month > 0)) {
            return 99;
        }
        return searchNode ? 4 : itemType;
    }

    public int getRelationForwardNum() {
        return relationForwardNum;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public List<Comment> getSlipList() {
        return slipList;
    }

    public boolean isShowRedirectLayout() {
        return showRedirectLayout;
    }

    public String getTag() {
        return tag;
    }

    public String getBodyJsonStr() {
        return bodyJsonStr;
    }

    public ArrayList<Integer> getAttitudeNumList() {
        return attitudeNumList;
    }

    public long getFileLastModifyTime() {
        return fileLastModifyTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public long getFirstCommentId() {
        return firstCommentId;
    }

    public Comment getFirstComment() {
        return firstComment;
    }

    /**
     * With id still 0, a positive year or month makes getItemType return the header type.
     */
    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setHasBottomThinLine(boolean hasBottomThinLine) {
        this.hasBottomThinLine = hasBottomThinLine;
    }

    public void setSearchNode(boolean searchNode) {
        this.searchNode = searchNode;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSaveFlag(int saveFlag) {
        this.saveFlag = saveFlag;
    }

    /**
     * Takes an int and widens it, so ids above Integer.MAX_VALUE cannot be set here, although the
     * JSON constructor reads a full long.
     */
    public void setId(int id) {
        this.id = (long) id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSourceWeb(String sourceWeb) {
        this.sourceWeb = sourceWeb;
    }

    public void setSourceIcon(String sourceIcon) {
        this.sourceIcon = sourceIcon;
    }

    public void setFileLastModifyTime(long fileLastModifyTime) {
        this.fileLastModifyTime = fileLastModifyTime;
    }

    /**
     * getRealName, getNameOnlyQuanNick and getNameConcernAll all return this value, so a subclass
     * that overrides getName changes all three.
     */
    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getLogo() {
        return "";
    }

    @Override
    public int getPersonGender() {
        return 0;
    }

    @Override
    public String getRemark() {
        return "";
    }

    @Override
    public String getRealName() {
        return getName();
    }

    @Override
    public String getNameOnlyQuanNick() {
        return getName();
    }

    @Override
    public String getNameConcernAll() {
        return getName();
    }

    /**
     * A new empty list on every call, so adding to the result has no effect on the article.
     */
    @Override
    public List<Reputation> getReputations() {
        return new ArrayList<Reputation>();
    }

    public Article(JSONObject json, boolean notify) {
        this(json);
    }

    // The article as sent along with a published moment.
    public JSONObject articleToJson() {
        // org.json's put removes a key when the value is null, so a null title, url or image is
        // left out. Fields from the JSON constructor are "" rather than null and are always
        // written.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("url", url);
            json.put("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
