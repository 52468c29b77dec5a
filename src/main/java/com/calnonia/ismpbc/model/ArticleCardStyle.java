/*
 * Holds a card's style number and its list of Article objects, set through the two-argument
 * constructor; the JSON constructor reads no keys, so such an instance keeps style 0 and an empty
 * list.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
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

    private int style;
    private List<Article> articles = new ArrayList<Article>();

    public ArticleCardStyle(int style, List<Article> articles) {
        this.style = style;
        // Keeps the caller's list itself, so later changes to it show through getArticles.
        this.articles = articles;
    }

    public int getStyle() {
        return style;
    }

    public List<Article> getArticles() {
        return articles;
    }

}
