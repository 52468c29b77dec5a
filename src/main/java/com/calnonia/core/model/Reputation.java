/*
 * Turns the "reputation" JSON of a profile into Reputation objects, one per JSON object in the
 * array, each holding a type, a name and a value.
 */
package com.calnonia.core.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reputation mark of a person: its kind, name and value, from the profile's "reputation".
 */
public class Reputation implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String name;
    private String value;

    public Reputation(JSONObject json) {
        json = ContactJsonUtils.nonNull(json);
        // optInt and optString give 0 and "" for absent keys, so a field missing from the server
        // leaves no null.
        type = json.optInt("type");
        name = json.optString("name");
        value = json.optString("value");
    }

    public static List<Reputation> getReputationList(JSONArray array) {
        List<Reputation> list = new ArrayList<Reputation>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so the list may be shorter than the
            // array; a null array gives an empty list.
            if (array.optJSONObject(i) != null) {
                list.add(new Reputation(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
