/*
 * Models a located post with coordinates, address, sender, content, a comment count and a list of
 * Appointment entries, parsed from JSON or filled through setters. The JSON constructor builds one
 * Appointment per object element and reads the sender through CloudContact.toCloudContact with the
 * key sender. Every field except appointmentList and sender also has a plain getter and setter
 * pair.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import java.io.Serializable;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindMap implements Serializable {

    private static final long serialVersionUID = 0L;

    /**
     * Starts empty rather than null so the JSON constructor can append to it; setAppointmentList
     * replaces it and may set null.
     */
    private ArrayList<Appointment> appointmentList = new ArrayList<Appointment>();
    private String address;
    private long id;
    private int mtype;
    private CloudContact sender;
    private String content;
    private double lat;
    private double lng;
    private int commentCount;
    private int currentPosition;

    public FindMap() {
    }

    public FindMap(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray appointmentListArray = json.optJSONArray("appointmentList");
        if (appointmentListArray != null) {
            JSONArray array = appointmentListArray;
            for (int i = 0; i < array.length(); i++) {
                // Non-object elements are skipped, so an array of two objects and one number
                // yields two appointments.
                if (array.optJSONObject(i) != null) {
                    appointmentList.add(new Appointment(array.optJSONObject(i)));
                }
            }
        }
        this.address = json.optString("address");
        this.id = json.optLong("id");
        this.mtype = json.optInt("mtype");
        this.sender = CloudContact.toCloudContact(json, "sender");
        this.content = json.optString("content");
        // optDouble returns NaN, not 0, when lat or lng is missing, so a test for 0 will not catch
        // an absent coordinate; NaN is detected with Double.isNaN.
        this.lat = json.optDouble("lat");
        this.lng = json.optDouble("lng");
        this.commentCount = json.optInt("commentCount");
        // optInt gives 0 for a missing currentPosition, the same value as the first position.
        this.currentPosition = json.optInt("currentPosition");
    }

    public ArrayList<Appointment> getAppointmentList() {
        return appointmentList;
    }

    public String getAddress() {
        return address;
    }

    public long getId() {
        return id;
    }

    public int getMtype() {
        return mtype;
    }

    public CloudContact getSender() {
        return sender;
    }

    public String getContent() {
        return content;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through
     * getAppointmentList.
     */
    public void setAppointmentList(ArrayList<Appointment> appointmentList) {
        this.appointmentList = appointmentList;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setSender(CloudContact sender) {
        this.sender = sender;
    }

}
