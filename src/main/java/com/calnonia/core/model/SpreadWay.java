/*
 * Builds SpreadWay objects, a code and a name each, from a JSON array of a profile, skipping
 * entries that are not objects.
 */
package com.calnonia.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A way an organization is spread (its name and code), from the profile's "spreadWayList".
 */
public class SpreadWay implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;
    private String name;

    public SpreadWay(JSONObject json) {
        json = ContactJsonUtils.nonNull(json);
        // Absent keys read as 0 and "" through optInt and optString.
        code = json.optInt("code");
        name = json.optString("name");
    }

    public static List<SpreadWay> getSpreadWayList(JSONArray array) {
        List<SpreadWay> list = new ArrayList<SpreadWay>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // A null array returns the empty list; non-object entries are dropped, so list indices
            // need not match array indices.
            if (array.optJSONObject(i) != null) {
                list.add(new SpreadWay(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
