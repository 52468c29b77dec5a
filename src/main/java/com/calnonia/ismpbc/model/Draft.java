/*
 * Holds a saved Comment together with its save time, invited contacts, a type string and selected
 * circle ids, built from JSON or filled through setters. Only the save time and the comment have
 * getters. The AbsModel members return fixed placeholders: id 0, empty strings, gender 0 and a
 * fresh empty reputation list, with the three name variants delegating to getName.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.AbsModel;
import com.calnonia.core.model.CloudContact;
import com.calnonia.core.model.Reputation;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class Draft extends AbsModel {

    private static final long serialVersionUID = 0L;

    private long saveTime;
    private Comment comment;
    private ArrayList<CloudContact> inviteList = new ArrayList<CloudContact>();
    private String type;
    private ArrayList<Long> selectedCircleIdList = new ArrayList<Long>();

    public Draft() {
    }

    public Draft(JSONObject json) {
        if (json == null) {
            return;
        }
        this.saveTime = json.optLong("saveTime");
        // A missing or non-object comment key leaves comment null rather than an empty Comment.
        this.comment = json.optJSONObject("comment") == null ? null : new Comment(json.optJSONObject("comment"));
        JSONArray inviteListArray = json.optJSONArray("inviteList");
        if (inviteListArray != null) {
            JSONArray array = inviteListArray;
            for (int i = 0; i < array.length(); i++) {
                // Elements that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (array.optJSONObject(i) != null) {
                    inviteList.add(CloudContact.toCloudContact(array.optJSONObject(i), ""));
                }
            }
        }
        // optString gives an empty string when type is absent, whereas the no-argument constructor
        // leaves type null.
        this.type = json.optString("type");
        JSONArray selectedCircleIdListArray = json.optJSONArray("selectedCircleIdList");
        if (selectedCircleIdListArray != null) {
            JSONArray array = selectedCircleIdListArray;
            for (int i = 0; i < array.length(); i++) {
                // Every element is kept: optLong turns a non-numeric entry into 0 instead of
                // skipping it, so the array ["5", "x"] yields [5, 0].
                selectedCircleIdList.add(array.optLong(i));
            }
        }
    }

    public long getSaveTime() {
        return saveTime;
    }

    public Comment getComment() {
        return comment;
    }

    public void setInviteList(ArrayList<CloudContact> inviteList) {
        this.inviteList = inviteList;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setSelectedCircleIdList(ArrayList<Long> selectedCircleIdList) {
        this.selectedCircleIdList = selectedCircleIdList;
    }

    @Override
    public long getId() {
        return 0;
    }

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

    @Override
    public List<Reputation> getReputations() {
        // A new list on every call, so additions by callers are not kept.
        return new ArrayList<Reputation>();
    }

}
