/*
 * Turns the "detail" JSON array of a profile into title and content pairs: the static factory
 * walks the array and builds one bean per object element, and the constructor reads both keys with
 * optString, so a missing key gives an empty string.
 */
package com.calnonia.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An extra block of a profile (the "detail" array): a title and its content.
 */
public class AddContentListBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;

    /**
     * A null object is swapped for an empty one, so both fields become "" rather than null.
     */
    public AddContentListBean(JSONObject json) {
        json = ContactJsonUtils.nonNull(json);
        title = json.optString("title");
        content = json.optString("content");
    }

    /**
     * A null array gives an empty list. Elements that are not objects are skipped, so
     * [{"title":"a"},3] gives one bean.
     */
    public static List<AddContentListBean> getAddContentListBean(JSONArray array) {
        List<AddContentListBean> list = new ArrayList<AddContentListBean>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(new AddContentListBean(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
