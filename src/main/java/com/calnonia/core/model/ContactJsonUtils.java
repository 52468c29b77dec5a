package com.calnonia.core.model;

import org.json.JSONObject;

/**
 * Small guards for the JSON of the contact models.
 */
public class ContactJsonUtils {

    /** The object itself, or an empty one for null, so that opt* reads give defaults. */
    public static JSONObject nonNull(JSONObject json) {
        return json == null ? new JSONObject() : json;
    }

    /**
     * The entity inside a server wrapper: the object under "data" when that is the object's
     * payload, otherwise the object itself (never null).
     */
    public static JSONObject unwrap(JSONObject json) {
        json = nonNull(json);
        JSONObject inner = json.optJSONObject("data");
        if (inner != null && json.length() <= 4 && json.has("data") && (json.has("code") || json.has("ok") || json.length() == 1)) {
            return inner;
        }
        return json;
    }
}
