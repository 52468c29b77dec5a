/*
 * Holds a person's certified card as eleven string fields named after the server's keys. The JSON
 * constructor reads each key, the setters allow edits in between, and toJson writes the fields
 * back under the same names, so a parsed card re-serializes with the same key set. The no-argument
 * constructor and the setters let a card be built up from nothing before it is sent.
 */
package com.calnonia.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The certified business card of a person (the server's "authJson"): name, duty, company,
 * occupation, contacts, address, logo, and the certified industry, field and documents.
 */
public class BusinessCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String duty;
    private String company;
    private String occupation;
    private String email;
    private String mobile;
    private String lbsAddress;
    private String logo;
    private String authIndustry;
    private String authField;
    private String authFilePath;

    /**
     * Every field starts null here, and toJson leaves null fields out.
     */
    public BusinessCard() {
    }

    /**
     * A null object leaves every field null. A present object fills them with optString, which
     * turns a missing key into "", so {"name":"A"} gives name "A" and duty "".
     */
    public BusinessCard(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name");
        duty = json.optString("duty");
        company = json.optString("company");
        occupation = json.optString("occupation");
        email = json.optString("email");
        mobile = json.optString("mobile");
        lbsAddress = json.optString("lbsAddress");
        logo = json.optString("logo");
        authIndustry = json.optString("authIndustry");
        authField = json.optString("authField");
        authFilePath = json.optString("authFilePath");
    }

    /** The card as the server's JSON. */
    public JSONObject toJson() {
        // org.json drops a key whose value is null, so a card from the no-argument constructor
        // with only setName("A") called gives {"name":"A"}. A parsed card, whose fields are "" at
        // worst, keeps all eleven keys.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("duty", duty);
            json.put("company", company);
            json.put("occupation", occupation);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("lbsAddress", lbsAddress);
            json.put("logo", logo);
            json.put("authIndustry", authIndustry);
            json.put("authField", authField);
            json.put("authFilePath", authFilePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLbsAddress() {
        return lbsAddress;
    }

    public void setLbsAddress(String lbsAddress) {
        this.lbsAddress = lbsAddress;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAuthIndustry() {
        return authIndustry;
    }

    public void setAuthIndustry(String authIndustry) {
        this.authIndustry = authIndustry;
    }

    public String getAuthField() {
        return authField;
    }

    public void setAuthField(String authField) {
        this.authField = authField;
    }

    public String getAuthFilePath() {
        return authFilePath;
    }

    public void setAuthFilePath(String authFilePath) {
        this.authFilePath = authFilePath;
    }
}
