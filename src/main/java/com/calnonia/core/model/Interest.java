/*
 * Holds an interest's code and name and orders interests by code, reading a null code as an empty
 * string.
 */
package com.calnonia.core.model;

import java.io.Serializable;

/**
 * An interest of a person: its code and name. Interests sort by code.
 */
public class Interest implements Serializable, Comparable<Interest> {
    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Interest other) {
        // A null code on either side compares as "", so interests without a code sort before all
        // others; other itself must not be null.
        String a = code == null ? "" : code;
        String b = other.code == null ? "" : other.code;
        return a.compareTo(b);
    }
}
