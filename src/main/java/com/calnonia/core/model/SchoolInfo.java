package com.calnonia.core.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The school a person gave in their social profile: name, department and entrance year, and the
 * kind of school (1: university).
 */
public class SchoolInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String department;
    private String year;
    private int schoolType;

    public SchoolInfo(JSONObject json, int schoolType) {
        json = ContactJsonUtils.nonNull(json);
        this.name = json.optString("school");
        this.department = json.optString("department");
        this.year = json.optString("year");
        this.schoolType = schoolType;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getYear() {
        return year;
    }

    public int getSchoolType() {
        return schoolType;
    }
}
