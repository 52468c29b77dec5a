package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

public class PersonLabel implements Serializable {

    private static final long serialVersionUID = 0L;

    private int type;
    private ArrayList<Object> sonLabelList = new ArrayList<Object>();
    private String name;

    public PersonLabel() {
    }

    public PersonLabel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.type = json.optInt("type");
        this.name = json.optString("name");
    }

    public int getType() {
        return type;
    }

    public ArrayList<Object> getSonLabelList() {
        return sonLabelList;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = Integer.parseInt(type);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSonLabelList(ArrayList<String> sonLabelList) {
        this.sonLabelList = (ArrayList<Object>) sonLabelList;
    }

}
