package com.calnonia.core.model;

import org.json.JSONObject;

/**
 * Reads the body of a model's JSON.
 */
public class BeanJsonUtil {

    /**
     * The object under "body" when there is one, otherwise the object itself; never null.
     */
    public static JSONObject getBody(JSONObject json) {
        if (json == null) {
            return new JSONObject();
        }
        JSONObject body = json.optJSONObject("body");
        return body != null ? body : json;
    }
}
