/*
 * Carries no data: both constructors yield an empty object, and the JSON one reads nothing from
 * its argument.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class Template implements Serializable {

    private static final long serialVersionUID = 0L;


    public Template() {
    }

    public Template(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
