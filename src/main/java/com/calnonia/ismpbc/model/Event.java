/*
 * Carries no fields; both constructors produce an empty object, the JSON one reading no keys.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class Event implements Serializable {

    private static final long serialVersionUID = 0L;


    public Event() {
    }

    public Event(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
