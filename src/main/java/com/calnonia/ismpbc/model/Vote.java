/*
 * Holds one vote's state from server JSON: the option texts and option counts as two lists, the
 * number of voters, an end time already formatted as text, the current choice and whether the vote
 * is over. The two lists are filled from separate arrays, and nothing here checks that their
 * lengths match. After parsing, only curVoteItem can change.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class Vote implements Serializable {

    private static final long serialVersionUID = 0L;

    private int votedPersonCount;
    private String endTimeString;
    private ArrayList<Integer> voteCountList = new ArrayList<Integer>();
    private ArrayList<String> voteContentList = new ArrayList<String>();
    private int curVoteItem;
    private boolean over;

    public Vote() {
    }

    public Vote(JSONObject json) {
        if (json == null) {
            return;
        }
        this.votedPersonCount = json.optInt("votedPersonCount");
        this.endTimeString = json.optString("endTimeString");
        JSONArray voteCountListArray = json.optJSONArray("voteCountList");
        if (voteCountListArray != null) {
            JSONArray array = voteCountListArray;
            for (int i = 0; i < array.length(); i++) {
                // Every slot is kept, because optInt turns a value that is not a number into 0, so
                // this list is as long as the array.
                voteCountList.add(array.optInt(i));
            }
        }
        JSONArray voteContentListArray = json.optJSONArray("voteContentList");
        if (voteContentListArray != null) {
            JSONArray array = voteContentListArray;
            for (int i = 0; i < array.length(); i++) {
                // Every slot is kept here too, so the list length equals the array length.
                voteContentList.add(array.optString(i));
            }
        }
        this.curVoteItem = json.optInt("curVoteItem");
        this.over = json.optBoolean("over");
    }

    public int getVotedPersonCount() {
        return votedPersonCount;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

    public ArrayList<Integer> getVoteCountList() {
        return voteCountList;
    }

    public ArrayList<String> getVoteContentList() {
        return voteContentList;
    }

    public int getCurVoteItem() {
        return curVoteItem;
    }

    public boolean isOver() {
        return over;
    }

    /**
     * Stores any int without checking it against the option lists.
     */
    public void setCurVoteItem(int curVoteItem) {
        this.curVoteItem = curVoteItem;
    }

}
