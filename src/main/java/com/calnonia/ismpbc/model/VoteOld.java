/*
 * Holds a vote's settings as read from JSON: the nested VoteDetail copies the "options" array into
 * a list of strings and reads "maxChoose". Both classes are Serializable.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Vote of the old format: options and how many of them one may choose.
 */
public class VoteOld implements Serializable {

    private static final long serialVersionUID = 0L;

    public static class VoteDetail implements Serializable {

        private static final long serialVersionUID = 0L;

        private ArrayList<String> options = new ArrayList<String>();
        private int maxChoose = 1;

        public VoteDetail() {
        }

        /**
         * A null json keeps the defaults, which are no options and maxChoose 1. Each array entry
         * is read with optString, so a non-string entry is stored as its text form.
         */
        public VoteDetail(JSONObject json) {
            if (json == null) {
                return;
            }
            JSONArray array = json.optJSONArray("options");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    options.add(array.optString(i));
                }
            }
            // A missing or non-numeric "maxChoose" falls back to 1, the same value as the field's
            // default.
            maxChoose = json.optInt("maxChoose", 1);
        }

        public ArrayList<String> getOptions() {
            return options;
        }

        public int getMaxChoose() {
            return maxChoose;
        }
    }
}
