/*
 * Describes one channel category by type, name and logo, parsed from server JSON. It also defines
 * two categories that the app builds itself without JSON, each with a negative type code.
 */
package com.calnonia.ismpbc.model;

import java.io.Serializable;
import org.json.JSONObject;

public class OfficialChannelNode implements Serializable {

    private static final long serialVersionUID = 0L;

    private int type;
    private String name;
    private String logo;

    public OfficialChannelNode() {
    }

    public OfficialChannelNode(JSONObject json) {
        if (json == null) {
            return;
        }
        this.type = json.optInt("type");
        this.name = json.optString("name");
        this.logo = json.optString("logo");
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

    /**
     * Both local category codes are negative, and the subclasses below set them through setType.
     */
    public static final int TYPE_RECENT_PUBLISH = -1;//最近发布
    public static final int TYPE_MY_SHARE_ACCOUNT = -2;//我的共享账号

    // Local category: channels I published to recently.
    public static class RecentPublishChannelNode extends OfficialChannelNode {
        /**
         * Only type and name are set here, so logo stays null.
         */
        public RecentPublishChannelNode() {
            setType(TYPE_RECENT_PUBLISH);
            setName("最近发布");
        }
    }

    // Local category: share accounts I manage.
    public static class MyShareAccountChannelNode extends OfficialChannelNode {
        public MyShareAccountChannelNode() {
            setType(TYPE_MY_SHARE_ACCOUNT);
            setName("共享账号");
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

}
