/*
 * Holds one note of a note session, built empty or from a server JSON object, and tells a
 * multi-type list adapter through getItemType which side to draw it on. The JSON constructor reads
 * each field with org.json's opt methods, so a missing key leaves a number at 0 and a string empty
 * instead of throwing. targetNote and noteToHome become objects only when their keys hold JSON
 * objects, and are null otherwise. After parsing, only the two file paths, the attached contact
 * and home, and the media list can change.
 */
package com.calnonia.ismpbc.model;

import app.account.BaseApplication;

import com.calnonia.core.model.CloudContact;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONObject;

public class Note implements MultiItemEntity, Serializable {

    /**
     * Fixed at 0; Java serialization reads stored data back only while the field layout stays
     * compatible with it.
     */
    private static final long serialVersionUID = 0L;

    private long appId;
    private Note targetNote;
    private String content;
    /**
     * Neither constructor fills this list; getMediaList hands out the list itself, so callers add
     * media to it in place.
     */
    private ArrayList<Object> mediaList = new ArrayList<Object>();
    private String filePath;
    private String fileImagePath;
    private long joinId;
    private String sessionId;
    private long id;
    private long senderAid;
    private int fileType;
    private int fileTime;
    private String tempFilePath;
    private long createTime;
    private String name;
    private CloudContact noteJoinPerson;
    private AldeRioInfo noteToHome;

    public Note() {
    }

    /**
     * A null json returns at once, leaving the same state as the empty constructor.
     */
    public Note(JSONObject json) {
        if (json == null) {
            return;
        }
        this.appId = json.optLong("appId");
        // The quoted note is parsed by this same constructor, so quotes nest as deep as the JSON
        // does.
        this.targetNote = json.optJSONObject("targetNote") == null ? null : new Note(json.optJSONObject("targetNote"));
        this.content = json.optString("content");
        this.filePath = json.optString("filePath");
        this.fileImagePath = json.optString("fileImagePath");
        this.joinId = json.optLong("joinId");
        this.sessionId = json.optString("sessionId");
        this.id = json.optLong("id");
        this.senderAid = json.optLong("senderAid");
        this.fileType = json.optInt("fileType");
        this.fileTime = json.optInt("fileTime");
        this.tempFilePath = json.optString("tempFilePath");
        this.createTime = json.optLong("createTime");
        this.name = json.optString("name");
        this.noteJoinPerson = CloudContact.toCloudContact(json, "noteJoinPerson");
        this.noteToHome = json.optJSONObject("noteToHome") == null ? null : new AldeRioInfo(json.optJSONObject("noteToHome"));
    }

    public long getAppId() {
        return appId;
    }

    public Note getTargetNote() {
        return targetNote;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<Object> getMediaList() {
        return mediaList;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileImagePath() {
        return fileImagePath;
    }

    public long getJoinId() {
        return joinId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getId() {
        return id;
    }

    public long getSenderAid() {
        return senderAid;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileTime() {
        return fileTime;
    }

    /** The session's row layout: 99991 (right) for my own notes, 99990 (left) for the others'. */
    public int getItemType() {
        // The user id is read on each call, so the side follows whichever account is signed in
        // when the row is drawn.
        return senderAid == BaseApplication.getInstance().getUserId() ? 99991 : 99990;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public CloudContact getNoteJoinPerson() {
        return noteJoinPerson;
    }

    public AldeRioInfo getNoteToHome() {
        return noteToHome;
    }

    public void setNoteToHome(AldeRioInfo noteToHome) {
        this.noteToHome = noteToHome;
    }

    public void setNoteJoinPerson(CloudContact noteJoinPerson) {
        this.noteJoinPerson = noteJoinPerson;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    // A note session is identified by the home and the person it is held with.
    public static String generateSessionId(long homeId, long joinId) {
        // Example: home 12 and person 34 give "12_34".
        return homeId + "_" + joinId;
    }

}
