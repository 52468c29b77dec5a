/*
 * Serializable holder for an account's equity figures: balance, income totals, status and the
 * bound public key. Values come either from a JSON object or from the no-arg constructor plus
 * setters.
 */
package com.calnonia.ismpbc.equity;

import java.io.Serializable;

import org.json.JSONObject;

public class EquityModel implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 7945221228523330929L;
	private double balance;                    //汇聚余额
	private double income;                     //累计汇聚
	private String status;                     //用户状态
	private String binds;                      //当前绑定公钥
	private double todayIncome;                //今日汇聚
	private double totalIncome;                //累计收益

	/**
	 * optDouble gives NaN for a missing or non-numeric key and optString gives an empty string, so
	 * absent fields never throw; json itself must be non-null.
	 */
	public EquityModel(JSONObject json) {
		balance = json.optDouble("balance");
		income = json.optDouble("income");
		status = json.optString("status");
		binds = json.optString("binds");
		todayIncome = json.optDouble("todayIncome");
		totalIncome = json.optDouble("totalIncome");
	}

	public double getBalance() {
		return balance;
	}

	public String getBinds() {
		return binds;
	}

	public double getIncome() {
		return income;
	}

	public String getStatus() {
		return status;
	}

	public double getTodayIncome() {
		return todayIncome;
	}

	public double getTotalIncome() {
		return totalIncome;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setBinds(String binds) {
		this.binds = binds;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTodayIncome(double todayIncome) {
		this.todayIncome = todayIncome;
	}

	public void setTotalIncome(double totalIncome) {
		this.totalIncome = totalIncome;
	}

	/**
	 * Leaves the doubles at 0.0 and the strings null, unlike the JSON constructor, which yields
	 * NaN and empty strings for missing keys.
	 */
	public EquityModel() {
	}
}
