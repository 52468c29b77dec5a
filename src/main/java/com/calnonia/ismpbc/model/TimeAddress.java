/*
 * Holds a short message with a time and with the account id and name of the person it concerns. It
 * is read from server JSON, or filled field by field through the setters after the empty
 * constructor.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class TimeAddress implements Serializable {

    private static final long serialVersionUID = 0L;

    private String msg;
    private long aid;
    private long time;
    private String personName;

    public TimeAddress() {
    }

    /**
     * A missing key yields 0 for aid and time and an empty string for msg and personName; a null
     * json leaves the strings null.
     */
    public TimeAddress(JSONObject json) {
        if (json == null) {
            return;
        }
        this.msg = json.optString("msg");
        this.aid = json.optLong("aid");
        this.time = json.optLong("time");
        this.personName = json.optString("personName");
    }

    public String getMsg() {
        return msg;
    }

    public long getAid() {
        return aid;
    }

    public long getTime() {
        return time;
    }

    public String getPersonName() {
        return personName;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

}
