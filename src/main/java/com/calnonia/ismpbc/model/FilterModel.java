/*
 * Represents one filter choice with a title, a select flag and either an area code from JSON or an
 * integer id from the factory methods. The JSON constructor reads title, areacode and select but
 * not id, so id stays 0; the factories read name and id and always start unselected.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class FilterModel implements Serializable {

    private static final long serialVersionUID = 0L;

    private String title;
    private String areacode;
    private boolean select;

    public FilterModel() {
    }

    public FilterModel(JSONObject json) {
        if (json == null) {
            return;
        }
        this.title = json.optString("title");
        this.areacode = json.optString("areacode");
        this.select = json.optBoolean("select");
    }

    public String getTitle() {
        return title;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int id;

    public int getId() {
        return id;
    }

    public FilterModel(String title, int id, boolean select) {
        this.title = title;
        this.id = id;
        this.select = select;
    }

    public static FilterModel filterModelSchool(JSONObject json) {
        // filterModelSchool and filterModelArea build the same shape; a missing name gives an
        // empty title, a missing id gives 0, and a null json throws NullPointerException.
        return new FilterModel(json.optString("name"), json.optInt("id"), false);
    }

    public static FilterModel filterModelArea(JSONObject json) {
        return new FilterModel(json.optString("name"), json.optInt("id"), false);
    }

    public boolean isSelect() {
        return select;
    }
}
