package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBindInfo implements Serializable {

    private static final long serialVersionUID = 0L;

    private String bindType;
    private int bindFlag;
    private String nickName;

    public GroupBindInfo() {
    }

    public GroupBindInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        this.bindType = json.optString("bindType");
        this.bindFlag = json.optInt("bindFlag");
        this.nickName = json.optString("nickName");
    }

    public String getBindType() {
        return bindType;
    }

    public int getBindFlag() {
        return bindFlag;
    }

    public String getNickName() {
        return nickName;
    }

    // data holds one entry per bound account type under "list".
    public static ArrayList<GroupBindInfo> newInstanceWithStr(JSONObject data) {
        ArrayList<GroupBindInfo> list = new ArrayList<GroupBindInfo>();
        JSONArray array = data == null ? null : data.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    list.add(new GroupBindInfo(array.optJSONObject(i)));
                }
            }
        }
        return list;
    }

}
