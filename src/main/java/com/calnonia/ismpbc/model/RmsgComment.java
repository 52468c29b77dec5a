/*
 * Holds one comment in an Rmsg discussion, parsed from server JSON and shown through a multi-type
 * list adapter. Parsing recurses into targetComment, firstComment and subCommentList with this
 * same constructor. It builds media entries through MediaResource and the attached rmsg through
 * Rmsg, so one JSON object can yield a tree of comments. getItemType returns the stored itemType
 * until details mode is switched on, either by the JSON or through setIMListDetailsMode, and then
 * picks a chat side by sender. Like count and flag, praise list, item type and rmsg can be changed
 * after parsing.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

import app.account.BaseApplication;

public class RmsgComment implements MultiItemEntity, Serializable {

    private static final long serialVersionUID = 0L;

    private ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
    private long sessionAid;
    private CloudContact sender;
    private String content;
    private RmsgComment targetComment;
    private String location;
    private long id;
    private JSONObject locationJson;
    private int likeCount;
    private boolean likeFlag;
    private long senderAid;
    private long createTime;
    private String name;
    private CloudContact sessionPerson;
    private RmsgComment firstComment;
    private int itemType;
    private int helpFlag;
    private Rmsg rmsg;
    private int sessionCommentCount;
    private ArrayList<RmsgComment> subCommentList = new ArrayList<RmsgComment>();
    private int moreSubFlag;
    private int canReadSubCount;
    /**
     * Raw List; the JSON constructor leaves it null, and the only setter stores an ArrayList of
     * CloudContact.
     */
    private List praiseList;
    /**
     * When true, getItemType ignores itemType and chooses the layout by sender.
     */
    private boolean iMListDetailsMode;

    public RmsgComment() {
    }

    public RmsgComment(JSONObject json) {
        // A null json returns at once, leaving defaults and two empty lists.
        if (json == null) {
            return;
        }
        JSONArray mediaListArray = json.optJSONArray("mediaList");
        if (mediaListArray != null) {
            JSONArray array = mediaListArray;
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped, so mediaList can be shorter than
                // the array.
                if (array.optJSONObject(i) != null) {
                    mediaList.add(MediaResource.newInstanceWithStr(array.optJSONObject(i)));
                }
            }
        }
        this.sessionAid = json.optLong("sessionAid");
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.content = json.optString("content");
        this.targetComment = json.optJSONObject("targetComment") == null ? null : new RmsgComment(json.optJSONObject("targetComment"));
        this.location = json.optString("location");
        this.id = json.optLong("id");
        this.likeCount = json.optInt("likeCount");
        // Only the number 1 means liked; any other value or a missing key gives false.
        this.likeFlag = json.optInt("likeFlag") == 1;
        this.senderAid = json.optLong("senderAid");
        this.createTime = json.optLong("createTime");
        this.name = json.optString("name");
        this.sessionPerson = CloudContact.toCloudContact(json, "sessionPerson");
        this.firstComment = json.optJSONObject("firstComment") == null ? null : new RmsgComment(json.optJSONObject("firstComment"));
        this.itemType = json.optInt("itemType");
        this.helpFlag = json.optInt("helpFlag");
        this.rmsg = json.optJSONObject("rmsg") == null ? null : new Rmsg(json.optJSONObject("rmsg"));
        this.sessionCommentCount = json.optInt("sessionCommentCount");
        JSONArray subCommentListArray = json.optJSONArray("subCommentList");
        if (subCommentListArray != null) {
            JSONArray array = subCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    // Each sub-comment goes through this constructor too, so it may carry its own
                    // target, first comment and sub-comments.
                    subCommentList.add(new RmsgComment(array.optJSONObject(i)));
                }
            }
        }
        this.moreSubFlag = json.optInt("moreSubFlag");
        this.canReadSubCount = json.optInt("canReadSubCount");
        // Lets the server switch on the chat layout directly; setIMListDetailsMode can change it
        // later.
        this.iMListDetailsMode = json.optBoolean("iMListDetailsMode");
    }

    public ArrayList<MediaResource> getMediaList() {
        return mediaList;
    }

    public long getSessionAid() {
        return sessionAid;
    }

    public CloudContact getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public RmsgComment getTargetComment() {
        return targetComment;
    }

    public String getLocation() {
        return location;
    }

    public long getId() {
        return id;
    }

    public JSONObject getLocationJson() {
        return locationJson;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public CloudContact getSessionPerson() {
        return sessionPerson;
    }

    public RmsgComment getFirstComment() {
        return firstComment;
    }

    public int getItemType() {
        // A comment session's chat rows: 99991 (right) for my own comments, 99990 (left) for the others'.
        if (iMListDetailsMode) {
            // The user id is read on each call, so the side follows the account signed in when the
            // row is drawn.
            return senderAid == BaseApplication.getInstance().getUserId() ? 99991 : 99990;
        }
        // This returns the value from JSON or from the last setItemType call; while details mode
        // is on, setItemType has no visible effect.
        return itemType;
    }

    public int getHelpFlag() {
        return helpFlag;
    }

    public Rmsg getRmsg() {
        return rmsg;
    }

    public int getSessionCommentCount() {
        return sessionCommentCount;
    }

    public ArrayList<RmsgComment> getSubCommentList() {
        return subCommentList;
    }

    public int getMoreSubFlag() {
        return moreSubFlag;
    }

    public int getCanReadSubCount() {
        return canReadSubCount;
    }

    public List getPraiseList() {
        return praiseList;
    }

    public void setIMListDetailsMode(boolean iMListDetailsMode) {
        this.iMListDetailsMode = iMListDetailsMode;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setPraiseList(ArrayList<CloudContact> praiseList) {
        // Stores the caller's list itself under the raw List type, so later changes to that list
        // show here.
        this.praiseList = (List) praiseList;
    }

    public void setRmsg(Rmsg rmsg) {
        this.rmsg = rmsg;
    }

}
