package com.calnonia.core.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tag of a person: a father label (type is the number of its circle kind, name its name) with
 * the son labels chosen under it. Labels sort by type.
 */
public class PersonLabel implements Serializable, Cloneable, Comparable<PersonLabel> {
    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private ArrayList<String> sonLabelList = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getSonLabelList() {
        return sonLabelList;
    }

    public void setSonLabelList(ArrayList<String> sonLabelList) {
        this.sonLabelList = sonLabelList == null ? new ArrayList<String>() : sonLabelList;
    }

    @Override
    public PersonLabel clone() {
        PersonLabel copy = new PersonLabel();
        copy.type = type;
        copy.name = name;
        copy.sonLabelList = new ArrayList<String>(sonLabelList);
        return copy;
    }

    /** Takes over type, name and son labels of the other label. */
    public void clone(PersonLabel other) {
        if (other == null) {
            return;
        }
        type = other.type;
        name = other.name;
        sonLabelList = new ArrayList<String>(other.sonLabelList);
    }

    private static int typeNumber(String type) {
        try {
            return Integer.parseInt(type);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int compareTo(PersonLabel other) {
        return Integer.compare(typeNumber(type), typeNumber(other.type));
    }
}
