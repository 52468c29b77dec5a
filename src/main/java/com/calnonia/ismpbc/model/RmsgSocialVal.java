/*
 * Holds a record pairing two contacts, oppPerson and beOppPerson, with oppAid, a depth and a
 * creation time, all read from server JSON.
 */
package com.calnonia.ismpbc.model;

import com.calnonia.core.model.CloudContact;
import java.io.Serializable;
import java.util.List;
import org.json.JSONObject;

public class RmsgSocialVal implements Serializable {

    private static final long serialVersionUID = 0L;

    private List<RmsgKeyVal> extKVList;
    private long oppAid;
    private CloudContact oppPerson;
    private CloudContact beOppPerson;
    private int depth;
    private long createTime;

    public RmsgSocialVal() {
    }

    /**
     * A null json leaves every field at its default. Otherwise the two contacts are built by
     * CloudContact.toCloudContact from named keys of this same object, and missing numeric keys
     * give 0.
     */
    public RmsgSocialVal(JSONObject json) {
        if (json == null) {
            return;
        }
        this.oppAid = json.optLong("oppAid");
        this.oppPerson = CloudContact.toCloudContact(json, "oppPerson");
        this.beOppPerson = CloudContact.toCloudContact(json, "beOppPerson");
        this.depth = json.optInt("depth");
        this.createTime = json.optLong("createTime");
    }

    public List<RmsgKeyVal> getExtKVList() {
        return extKVList;
    }

    public long getOppAid() {
        return oppAid;
    }

    public CloudContact getOppPerson() {
        return oppPerson;
    }

    public CloudContact getBeOppPerson() {
        return beOppPerson;
    }

    public int getDepth() {
        return depth;
    }

    public long getCreateTime() {
        return createTime;
    }

}
