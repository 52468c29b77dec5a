/*
 * Holds one wallet bill record (its id, creation time and transaction details) as a serializable
 * bean with plain getters and setters.
 */
package com.calnonia.ismpbc.wallet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WalletBill implements Serializable{

	private static final long serialVersionUID = 1899147594336459478L;

	private long id;//账单记录ID
	private long createTime;//账单记录创建时间
	private String details;//交易详情
	
	/**
	 * Reads only id via optLong, which gives 0 if the key is absent; createTime stays 0 and
	 * details stays null.
	 */
	public WalletBill(JSONObject object){
		this.id=object.optLong("id");
	}
	
	public WalletBill() {
		
	}
	
	public long getCreateTime() {
		return createTime;
	}
	public String getDetails() {
		return details;
	}
	public long getId() {
		return id;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public void setId(long id) {
		this.id = id;
	}
}
