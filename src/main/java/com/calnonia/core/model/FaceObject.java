package com.calnonia.core.model;

import java.io.Serializable;

/**
 * A face of the input panel: a built-in emoji (resource and the text it stands for) or a custom
 * face the user saved (file path and type), with its selection state in the editor.
 */
public class FaceObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int resourceId;
    private String character;
    private String emoji;
    private String filePath;
    private int fileType;
    private boolean checked;

    public FaceObject() {
    }

    public FaceObject(int resourceId, String character) {
        this.resourceId = resourceId;
        this.character = character;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
