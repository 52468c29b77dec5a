/*
 * Model of a discussion room built from a server JSON object and Serializable so it can be passed
 * around or stored whole. The constructor copies ten fields by key through JsonUtil.optValue.
 * onlineIds and onlineLogos are never read from the JSON and are filled only through their
 * setters. All other members are plain getters and setters.
 */
package com.calnonia.plugin.im;

import com.calnonia.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatDiscuss implements Serializable {
	private static final long serialVersionUID = 0;
	private long creatorId;
	private int onlineCount;
	private long createTime;
	private String name;
	private String logo;
	private int end;
	private long id;
	private long roomId;
	private boolean defaultFlag;
	private String creatorName;
	private String onlineIds;// 在线用户ID
	private String onlineLogos;// 在线用户头像

	public ChatDiscuss(JSONObject mDiscuss) {

		// The creator id comes from the "accountId" key, not from a "creatorId" key.
		creatorId = JsonUtil.optValue(mDiscuss, "accountId", Long.class);
		// The numeric and boolean results are unboxed into primitive fields, so a null return from
		// optValue for any of these keys would throw NullPointerException.
		onlineCount = JsonUtil.optValue(mDiscuss, "onlineCount", Integer.class);
		createTime = JsonUtil.optValue(mDiscuss, "createTime", Long.class);
		name = JsonUtil.optValue(mDiscuss, "name", String.class);
		logo = JsonUtil.optValue(mDiscuss, "logo", String.class);
		end = JsonUtil.optValue(mDiscuss, "end", Integer.class);
		id = JsonUtil.optValue(mDiscuss, "id", Long.class);
		roomId = JsonUtil.optValue(mDiscuss, "roomId", Long.class);
		defaultFlag = JsonUtil.optValue(mDiscuss, "defaultFlag", Boolean.class);
		creatorName = JsonUtil.optValue(mDiscuss, "creatorName", String.class);

	}

	public long getCreateTime() {
		return createTime;
	}

	public long getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public int getEnd() {
		return end;
	}

	public long getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	/**
	 * Stays null until setOnlineIds is called, because the constructor does not set it.
	 */
	public String getOnlineIds() {
		return onlineIds;
	}

	/**
	 * Like onlineIds, this is null until its setter runs.
	 */
	public String getOnlineLogos() {
		return onlineLogos;
	}

	public long getRoomId() {
		return roomId;
	}

	public boolean isDefaultFlag() {
		return defaultFlag;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public void setOnlineIds(String onlineIds) {
		this.onlineIds = onlineIds;
	}

	public void setOnlineLogos(String onlineLogos) {
		this.onlineLogos = onlineLogos;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

}
