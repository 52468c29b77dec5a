package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class GroupSetItem implements Serializable {

    private static final long serialVersionUID = 0L;

    private boolean checked;
    private String text;
    private int type;
    private String bottomText;
    private boolean showLine;
    private String name;

    public GroupSetItem() {
    }

    public GroupSetItem(JSONObject json) {
        if (json == null) {
            return;
        }
        this.checked = json.optBoolean("checked");
        this.text = json.optString("text");
        this.type = json.optInt("type");
        this.bottomText = json.optString("bottomText");
        this.showLine = json.optBoolean("showLine");
        this.name = json.optString("name");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setShowLine(boolean showLine) {
        this.showLine = showLine;
    }

    public void setName(String name) {
        this.name = name;
    }

    public interface GroupSetItemClickListener {
        void onClick();
    }

    public GroupSetItemClickListener listener;
    private boolean line;
    private int rImage;

    // A divider row.
    public GroupSetItem(boolean line) {
        this.line = line;
    }

    public GroupSetItem(String name, GroupSetItemClickListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public boolean isLine() {
        return line;
    }

    public GroupSetItemClickListener getListener() {
        return listener;
    }

    public void setrImage(int rImage) {
        this.rImage = rImage;
    }

    public int getrImage() {
        return rImage;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getBottomText() {
        return bottomText;
    }

    public boolean isShowLine() {
        return showLine;
    }
}
