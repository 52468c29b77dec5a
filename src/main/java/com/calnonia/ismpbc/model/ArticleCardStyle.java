package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class ArticleCardStyle implements Serializable {

    private static final long serialVersionUID = 0L;


    public ArticleCardStyle() {
    }

    public ArticleCardStyle(JSONObject json) {
        if (json == null) {
            return;
        }
    }

}
