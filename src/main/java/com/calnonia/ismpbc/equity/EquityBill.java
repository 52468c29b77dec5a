/*
 * A Serializable bill record with an id, a creation time and a description, passed between
 * activities as an intent extra. The JSON constructor reads only the id.
 */
package com.calnonia.ismpbc.equity;

import java.io.Serializable;

import org.json.JSONObject;

public class EquityBill implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized bills compatible as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1899147594336459478L;
	private long id;
	/** 账单创建时间 */
	private long createTime;
	/** 账单描述内容 */
	private String details;

	/** 构造方法 */
	public EquityBill() {
		super();
	}

	/** 根据jsonObject来构造 */
	public EquityBill(JSONObject jObject) {
		// optLong gives 0 when "id" is absent or cannot be read as a number. createTime and
		// details stay at 0 and null.
		id = jObject.optLong("id");
	}

	/** 获取账单创建时间 */
	public long getCreateTime() {
		return createTime;
	}

	/** 获取账单描述内容 */
	public String getDetails() {
		return details;
	}

	/** 获取账单ID */
	public long getId() {
		return id;
	}

	/** 设置账单创建时间 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/** 设置账单描述内容 */
	public void setDetails(String details) {
		this.details = details;
	}

	/** 设置账单ID */
	public void setId(long id) {
		this.id = id;
	}
}
