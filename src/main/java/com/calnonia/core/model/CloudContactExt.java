/*
 * Plain holder of a person's extra profile fields, filled and read only through its setters and
 * getters. It has no JSON parsing of its own, so whoever builds it decides what lands here. The
 * string fields start null and constellation starts at 0 until they are set.
 */
package com.calnonia.core.model;

import java.io.Serializable;

/**
 * The extra profile fields of a person: constellation, hometown, occupation, company, university.
 */
public class CloudContactExt implements Serializable {
    /**
     * Fixed so that a serialized copy still reads back after a rebuild, as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An integer code, not text. It is 0 until setConstellation is called.
     */
    private int constellation;
    private String hometown;
    private String occupation;
    private String company;
    private String university;

    public int getConstellation() {
        return constellation;
    }

    public void setConstellation(int constellation) {
        this.constellation = constellation;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }
}
