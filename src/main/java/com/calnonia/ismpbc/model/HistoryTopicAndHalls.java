package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTopicAndHalls implements Serializable {

    private static final long serialVersionUID = 0L;

    private ArrayList<Hall> roomList = new ArrayList<Hall>();
    private String content;
    private long id;
    private AldeRioInfo home;
    private int state;

    public HistoryTopicAndHalls() {
    }

    public HistoryTopicAndHalls(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray roomListArray = json.optJSONArray("roomList");
        if (roomListArray != null) {
            JSONArray array = roomListArray;
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    roomList.add(new Hall(array.optJSONObject(i)));
                }
            }
        }
        this.content = json.optString("content");
        this.id = json.optLong("id");
        this.home = json.optJSONObject("home") == null ? null : new AldeRioInfo(json.optJSONObject("home"));
        this.state = json.optInt("state");
    }

    public ArrayList<Hall> getRoomList() {
        return roomList;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public AldeRioInfo getHome() {
        return home;
    }

    public int getState() {
        return state;
    }

}
