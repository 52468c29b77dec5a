/*
 * Minimal concrete AbsModel that carries only a public id. Every name, logo, remark and real-name
 * accessor returns "", gender is 0 and reputations are null, so subclasses override only what they
 * need.
 */
package com.calnonia.core.model;

import java.util.List;

public class BaseBean extends AbsModel {

    public long getId() {
        return this.id;
    }

    public String getLogo() {
        return "";
    }

    public String getName() {
        return "";
    }

    public String getNameConcernAll() {
        return "";
    }

    public String getNameOnlyQuanNick() {
        return "";
    }

    public List<Reputation> getReputations() {
        return null;
    }

    public int getPersonGender() {
        return 0;
    }

    public String getRealName() {
        return "";
    }

    public String getRemark() {
        return "";
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Public, so it can be set directly as well as through setId.
     */
    public long id;
}
