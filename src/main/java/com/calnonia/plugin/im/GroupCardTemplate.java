package com.calnonia.plugin.im;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable model of a group card template with content, description, type, id, hint text and a
 * delete flag. It is filled either through its setters or, in part, from a JSON object.
 */
public class GroupCardTemplate implements Serializable {
	private String content;
	private String desc;
	private int type;
	private int id;// 名片模板的id
	private String hintDes;
	private boolean isDelete;

	public GroupCardTemplate() {
	}

	public String getContent() {
		return content;
	}

	public String getDesc() {
		return desc;
	}

	public String getHintDes() {
		return hintDes;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setHintDes(String hintDes) {
		this.hintDes = hintDes;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// content is left out of the string.
		return "GroupCardTemplate{" +
				"desc='" + desc + '\'' +
				", type=" + type +
				", id=" + id +
				", hintDes='" + hintDes + '\'' +
				", isDelete=" + isDelete +
				'}';
	}

	public GroupCardTemplate(JSONObject modelJson) {
		// Only desc and type are read. optString gives "" and optInt gives 0 for a missing key,
		// and the other fields keep their defaults of null, 0 and false.
		desc = modelJson.optString("desc");
		type = modelJson.optInt("type");
	}
}
