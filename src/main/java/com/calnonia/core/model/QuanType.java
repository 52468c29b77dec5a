package com.calnonia.core.model;

import java.io.Serializable;

/**
 * A kind of circle (industry, game, interest, ...): its number, its name and its logos, plain
 * and highlighted.
 */
public class QuanType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String name;
    private String logo;
    private String logoActive;

    public QuanType(int type, String name, String logo) {
        this.type = type;
        this.name = name;
        this.logo = logo;
        this.logoActive = logo;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoActive() {
        return logoActive;
    }

    public void setLogoActive(String logoActive) {
        this.logoActive = logoActive;
    }
}
