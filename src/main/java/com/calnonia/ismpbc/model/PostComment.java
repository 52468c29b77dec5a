/*
 * Holds one comment on a post, either parsed from server JSON or made on the device after the user
 * writes it. Parsing recurses: the comments and commentsValid arrays and the targetComment object
 * are each built with this same JSON constructor, so a thread arrives as a tree of PostComment
 * objects. The local constructor fills only what the writer knows, plus a stub target with an id
 * and a name when the comment is a reply. Setters let a list update like state, counts, pinning
 * and flags on an existing object.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.MediaResource;
import com.calnonia.plugin.im.IM;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostComment implements Serializable {

    private static final long serialVersionUID = 0L;

    private long id;
    private ArrayList<PostComment> comments = new ArrayList<PostComment>();
    private int likeCount;
    private long senderAid;
    private AldeRioMember member;
    private String content;
    private boolean newSend;
    private long ctime;
    private boolean top;
    private int valid;
    private long targetAid;
    private CloudContact sender;
    private long homeId;
    private boolean likeFlag;
    /**
     * Filled from its own array, apart from comments; nothing here keeps the two lists in step.
     */
    private ArrayList<PostComment> commentsValid = new ArrayList<PostComment>();
    private long sourceId;
    private long targetId;
    private String formatOriginContent;
    private PostComment targetComment;
    private int num;
    private long receiverAid;
    private boolean changed;
    private MediaResource mediaResource;
    private IM originIM;
    private AldeRioPostInfo postInfo;
    private AldeRioMember targetAid_person;

    public PostComment() {
    }

    /**
     * A comment just written on this device. A reply (reply true) points at the comment it answers
     * by targetId, and that comment carries only its id and its author's name.
     */
    public PostComment(long id, long ctime, String content, MediaResource mediaResource, boolean reply,
                       long targetId, String targetName) {
        // Fields not passed in keep their defaults: senderAid and homeId stay 0, member stays null
        // and both comment lists stay empty.
        this.id = id;
        this.ctime = ctime;
        this.content = content;
        this.mediaResource = mediaResource;
        // With reply false, targetId and targetName are ignored, so targetId stays 0 and
        // targetComment stays null.
        if (reply) {
            this.targetId = targetId;
            PostComment target = new PostComment();
            target.id = targetId;
            // Only targetName comes from the caller; the member's other arguments are fixed at 0L,
            // null and 0.
            target.member = new AldeRioMember(0L, targetName, null, 0);
            this.targetComment = target;
        }
    }


    public PostComment(JSONObject json) {
        // A null json returns at once, leaving defaults and two empty lists.
        if (json == null) {
            return;
        }
        this.id = json.optLong("id");
        JSONArray commentsArray = json.optJSONArray("comments");
        if (commentsArray != null) {
            JSONArray array = commentsArray;
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects are dropped, so the list can be shorter than
                // the array; each element kept is parsed recursively.
                if (array.optJSONObject(i) != null) {
                    comments.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        this.likeCount = json.optInt("likeCount");
        this.senderAid = json.optLong("senderAid");
        this.member = json.optJSONObject("member") == null ? null : new AldeRioMember(json.optJSONObject("member"));
        this.content = json.optString("content");
        this.newSend = json.optBoolean("newSend");
        this.ctime = json.optLong("ctime");
        this.top = json.optBoolean("top");
        this.valid = json.optInt("valid");
        this.targetAid = json.optLong("targetAid");
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.homeId = json.optLong("homeId");
        // The server sends this as a number; only exactly 1 counts as liked, so 0, 2 or a missing
        // key give false.
        this.likeFlag = json.optInt("likeFlag") == 1;
        JSONArray commentsValidArray = json.optJSONArray("commentsValid");
        if (commentsValidArray != null) {
            JSONArray array = commentsValidArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    commentsValid.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        this.sourceId = json.optLong("sourceId");
        this.targetId = json.optLong("targetId");
        this.formatOriginContent = json.optString("formatOriginContent");
        // Recurses like the lists, so a target comment may carry its own replies and its own
        // target.
        this.targetComment = json.optJSONObject("targetComment") == null ? null : new PostComment(json.optJSONObject("targetComment"));
        this.num = json.optInt("num");
        this.receiverAid = json.optLong("receiverAid");
        this.changed = json.optBoolean("changed");
        // Unlike the other nested objects, the result of optJSONObject, null included, goes
        // straight to MediaResource.newInstanceWithStr, so a missing key yields whatever that
        // method returns for null.
        this.mediaResource = MediaResource.newInstanceWithStr(json.optJSONObject("mediaResource"));
        this.postInfo = json.optJSONObject("postInfo") == null ? null : new AldeRioPostInfo(json.optJSONObject("postInfo"));
        this.targetAid_person = json.optJSONObject("targetAid_person") == null ? null : new AldeRioMember(json.optJSONObject("targetAid_person"));
    }

    public long getId() {
        return id;
    }

    /**
     * Returns the list itself, not a copy; changes made by the caller show in this comment.
     */
    public ArrayList<PostComment> getComments() {
        return comments;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public AldeRioMember getMember() {
        return member;
    }

    public String getContent() {
        return content;
    }

    public boolean isNewSend() {
        return newSend;
    }

    public long getCtime() {
        return ctime;
    }

    public boolean isTop() {
        return top;
    }

    public int getValid() {
        return valid;
    }

    public long getTargetAid() {
        return targetAid;
    }

    public CloudContact getSender() {
        return sender;
    }

    public long getHomeId() {
        return homeId;
    }

    public boolean isLikeFlag() {
        return likeFlag;
    }

    public ArrayList<PostComment> getCommentsValid() {
        return commentsValid;
    }

    public long getSourceId() {
        return sourceId;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getFormatOriginContent() {
        return formatOriginContent;
    }

    public PostComment getTargetComment() {
        return targetComment;
    }

    public int getNum() {
        return num;
    }

    public long getReceiverAid() {
        return receiverAid;
    }

    public boolean isChanged() {
        return changed;
    }

    public MediaResource getMediaResource() {
        return mediaResource;
    }

    public IM getOriginIM() {
        return originIM;
    }

    public AldeRioPostInfo getPostInfo() {
        return postInfo;
    }

    /**
     * Sets only the flag; likeCount is a separate field and is not adjusted here.
     */
    public void setLikeFlag(boolean likeFlag) {
        this.likeFlag = likeFlag;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setNewSend(boolean newSend) {
        this.newSend = newSend;
    }

    public void setMember(AldeRioMember member) {
        this.member = member;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setTargetComment(PostComment targetComment) {
        this.targetComment = targetComment;
    }

    /**
     * Stores the given list itself, so later changes by the caller show here, and null makes
     * getComments return null.
     */
    public void setComments(ArrayList<PostComment> comments) {
        this.comments = comments;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setTargetAid_person(AldeRioMember targetAid_person) {
        this.targetAid_person = targetAid_person;
    }

}
