package com.calnonia.ismpbc.model;

import com.calnonia.plugin.im.IM;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class IMInGroup extends IM {

    private static final long serialVersionUID = 0L;

    private ArrayList<PostComment> newestPostCommentList = new ArrayList<PostComment>();
    private ArrayList<PostComment> allCommentList = new ArrayList<PostComment>();
    private ArrayList<PostComment> commentList = new ArrayList<PostComment>();

    public IMInGroup() {
    }

    public IMInGroup(JSONObject json) {
        // the message itself (id, type, text, ext JSON) as IM reads it
        super(json == null ? new JSONObject() : json);
        if (json == null) {
            return;
        }
        JSONArray newestPostCommentListArray = json.optJSONArray("newestPostCommentList");
        if (newestPostCommentListArray != null) {
            JSONArray array = newestPostCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    newestPostCommentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        JSONArray allCommentListArray = json.optJSONArray("allCommentList");
        if (allCommentListArray != null) {
            JSONArray array = allCommentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    allCommentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
        JSONArray commentListArray = json.optJSONArray("commentList");
        if (commentListArray != null) {
            JSONArray array = commentListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    commentList.add(new PostComment(array.optJSONObject(i)));
                }
            }
        }
    }

    public ArrayList<PostComment> getNewestPostCommentList() {
        return newestPostCommentList;
    }

    public void setAllCommentList(ArrayList<PostComment> allCommentList) {
        this.allCommentList = allCommentList;
    }

    public void setCommentList(ArrayList<PostComment> commentList) {
        this.commentList = commentList;
    }

}
