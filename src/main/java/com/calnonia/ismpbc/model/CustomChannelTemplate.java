/*
 * Describes a selectable channel template: an id, a name and a list of template ids, plus a
 * selected flag that the setter toggles. The JSON constructor fills only selected and id, so name
 * stays null and templateIds stays empty; the four-argument constructor sets every field.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

public class CustomChannelTemplate implements Serializable {

    private static final long serialVersionUID = 0L;

    private boolean selected;
    private long id;

    public CustomChannelTemplate() {
    }

    public CustomChannelTemplate(JSONObject json) {
        if (json == null) {
            return;
        }
        this.selected = json.optBoolean("selected");
        this.id = json.optLong("id");
    }

    public boolean isSelected() {
        return selected;
    }

    public long getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String name;
    private ArrayList<Integer> templateIds = new ArrayList<Integer>();

    public CustomChannelTemplate(long id, String name, ArrayList<Integer> templateIds, boolean selected) {
        this.id = id;
        this.name = name;
        // Keeps the caller's list, not a copy, so later changes to it show through getTemplateIds.
        this.templateIds = templateIds;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Integer> getTemplateIds() {
        return templateIds;
    }

}
