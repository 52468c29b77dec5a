package com.calnonia.ismpbc.model;

import com.calnonia.plugin.im.IM;
import java.io.Serializable;
import org.json.JSONObject;

public class IntimacyRecord implements Serializable {

    private static final long serialVersionUID = 0L;

    private long sortTime;
    private long createTime;
    private String scoreText;
    private double score;
    private int type;
    private String homeName;
    private IM im;
    private AldeRioPostInfo post;
    private IM message;
    private AldeRioInfo home;

    public IntimacyRecord() {
    }

    public IntimacyRecord(JSONObject json) {
        if (json == null) {
            return;
        }
        this.sortTime = json.optLong("sortTime");
        this.createTime = json.optLong("createTime");
        this.scoreText = json.optString("scoreText");
        this.score = json.optDouble("score");
        this.type = json.optInt("type");
        this.homeName = json.optString("homeName");
        this.aid = json.optLong("aid");
        this.oppAid = json.optLong("oppAid");
        this.name = json.optString("name");
        this.oppName = json.optString("oppName");
        this.post = json.optJSONObject("post") == null ? null : new AldeRioPostInfo(json.optJSONObject("post"));
        this.home = json.optJSONObject("home") == null ? null : new AldeRioInfo(json.optJSONObject("home"));
    }

    public long getSortTime() {
        return sortTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getScoreText() {
        return scoreText;
    }

    public double getScore() {
        return score;
    }

    public int getType() {
        return type;
    }

    public String getHomeName() {
        return homeName;
    }

    public IM getIm() {
        return im;
    }

    public AldeRioPostInfo getPost() {
        return post;
    }

    public IM getMessage() {
        return message;
    }

    public AldeRioInfo getHome() {
        return home;
    }

    private long aid;//记录所属人
    private long oppAid;//对方
    private String name;
    private String oppName;

    // Name shown for the record from the viewpoint of aid: the other side's name.
    public String getNameFor(long aid) {
        return aid == this.aid ? oppName : name;
    }

    public boolean isOwnedBy(long aid) {
        return this.aid == aid;
    }

}
