/*
 * Holds one wallet account's state as a serializable bean: owner identity, balance and cash,
 * authentication settings, running counts and totals for charges, consumption, income and
 * red-packet transfers, and the daily and weekly values tracked against limits. The JSON
 * constructor copies each key through org.json opt calls, so a missing or non-numeric key yields 0
 * for numbers and an empty string for text instead of throwing. The getters and setters only read
 * and write fields; nothing here checks ranges or keeps the counters consistent with one another.
 */
package com.calnonia.ismpbc.wallet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WalletModel implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 7945221228523330929L;
	/**
	 * Values for status; optInt gives 0 for an absent key, so JSON without status reads as
	 * WALLET_STATUS_NOT_ACTIVE, never WALLET_STATUS_NO_WALLET, which must be set explicitly.
	 */
	public static final int WALLET_STATUS_NO_WALLET = -1;// 无钱包
	public static final int WALLET_STATUS_NOT_ACTIVE = 0;// 未激活
	public static final int WALLET_STATUS_ACTIVATED = 1;// 已激活
	public static final int WALLET_STATUS_FREEZE = 2;// 冻结

	private  long accountId;
	private  String mobile;
	private  int realityStatus;// (0未制证，1待制证，2制证中，3失败，4已制证)
	private  String realityInfo;
	private  int balance;
	private  int cash;
	private  int authType;//验证方式1:密码；2手机指纹验证
	private  String passWord;//密码
	private  int status;//钱包状态
	private  String alipayId;//支付宝账户
	private  String wechatId;//微信账户
	private  int chargeNum;//充值次数
	private  int chargeAmount;//充值总金额
	private  int consumeNum;//消费次数
	private  int consumeAmount;//消费总金额
	private  int incomeNum;//收款次数
	private  int incomeAmount;//收款总金额
	private  int transferNum;//收红包总次数
	private  int transferAmount;//收红包总额
	private  int chargeDayNum;//当日充值总额(单位：元)
	/**
	 * Stored as the raw server string with no parsing, so its format is whatever the JSON carries.
	 */
	private  String lastChargeDate;
	private int transferWeekValue; //当前周转账总额(单位：元)
	private int transferDayNum;//当天转账次数
	private  String lastTransferDate;//上次转账时间yyyy-MM-dd HH:mm:ss
	/**
	 * Copied verbatim from JSON like the date fields; an absent key leaves an empty string, not
	 * null.
	 */
	private String currWeekNum;
	private String createTime;//钱包创建时间
	/**
	 * msg shares this declaration but is not read from JSON here; it stays null until setMsg is
	 * called.
	 */
	private String updateTime,msg;//钱包更新时间
	
	
	/**
	 * Reads every field except msg; optLong, optInt and optString never throw on a missing key, so
	 * a partial object such as {"accountId":7} gives accountId 7, balance 0 and mobile as an empty
	 * string.
	 */
	public WalletModel(JSONObject object) {
		accountId=object.optLong("accountId");
		mobile=object.optString("mobile");
		realityStatus=object.optInt("realityStatus");
		realityInfo=object.optString("realityInfo");
		balance=object.optInt("balance");
		cash=object.optInt("cash");
		authType=object.optInt("authType");
		// Taken as the string under key passWord; this model does no hashing or masking of it.
		passWord=object.optString("passWord");
		status=object.optInt("status");
		alipayId=object.optString("alipayId");
		wechatId=object.optString("wechatId");
		chargeNum=object.optInt("chargeNum");
		chargeAmount=object.optInt("chargeAmount");
		consumeNum=object.optInt("consumeNum");
		consumeAmount=object.optInt("consumeAmount");
		incomeNum=object.optInt("incomeNum");
		incomeAmount=object.optInt("incomeAmount");
		transferNum=object.optInt("transferNum");
		transferAmount=object.optInt("transferAmount");
		chargeDayNum=object.optInt("chargeDayNum");
		lastChargeDate=object.optString("lastChargeDate");
		transferWeekValue=object.optInt("transferWeekValue");
		transferDayNum=object.optInt("transferDayNum");
		lastTransferDate=object.optString("lastTransferDate");
		currWeekNum=object.optString("currWeekNum");
		// createTime and updateTime stay strings here, whereas WalletBill stores its createTime as
		// a long.
		createTime=object.optString("createTime");
		updateTime=object.optString("updateTime");
	}

	
	
	/**
	 * Leaves every field at its Java default, so String fields are null here rather than the empty
	 * strings the JSON constructor produces; code reading either kind must handle both.
	 */
	public WalletModel(){
		
	}
	
	public long getAccountId() {
		return accountId;
	}

	public String getAlipayId() {
		return alipayId;
	}

	public int getAuthType() {
		return authType;
	}

	public int getBalance() {
		return balance;
	}

	public int getCash() {
		return cash;
	}

	public int getChargeAmount() {
		return chargeAmount;
	}

	public int getChargeDayNum() {
		return chargeDayNum;
	}

	public int getChargeNum() {
		return chargeNum;
	}

	public int getConsumeAmount() {
		return consumeAmount;
	}

	public int getConsumeNum() {
		return consumeNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getCurrWeekNum() {
		return currWeekNum;
	}

	public int getIncomeAmount() {
		return incomeAmount;
	}

	public int getIncomeNum() {
		return incomeNum;
	}

	public String getLastChargeDate() {
		return lastChargeDate;
	}

	public String getLastTransferDate() {
		return lastTransferDate;
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Returns null for JSON-built instances unless setMsg ran, since the constructor never assigns
	 * msg.
	 */
	public String getMsg() {
		return msg;
	}

	public String getPassWord() {
		return passWord;
	}

	public String getRealityInfo() {
		return realityInfo;
	}

	public int getRealityStatus() {
		return realityStatus;
	}

	/**
	 * Raw server code; compare it with the WALLET_STATUS_ constants, noting that no mapping or
	 * check is done for other values.
	 */
	public int getStatus() {
		return status;
	}

	public int getTransferAmount() {
		return transferAmount;
	}

	public int getTransferDayNum() {
		return transferDayNum;
	}

	public int getTransferNum() {
		return transferNum;
	}

	public int getTransferWeekValue() {
		return transferWeekValue;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getWechatId() {
		return wechatId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setAlipayId(String alipayId) {
		this.alipayId = alipayId;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public void setChargeAmount(int chargeAmount) {
		this.chargeAmount = chargeAmount;
	}

	public void setChargeDayNum(int chargeDayNum) {
		this.chargeDayNum = chargeDayNum;
	}

	public void setChargeNum(int chargeNum) {
		this.chargeNum = chargeNum;
	}

	public void setConsumeAmount(int consumeAmount) {
		this.consumeAmount = consumeAmount;
	}

	public void setConsumeNum(int consumeNum) {
		this.consumeNum = consumeNum;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCurrWeekNum(String currWeekNum) {
		this.currWeekNum = currWeekNum;
	}

	public void setIncomeAmount(int incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	public void setIncomeNum(int incomeNum) {
		this.incomeNum = incomeNum;
	}

	public void setLastChargeDate(String lastChargeDate) {
		this.lastChargeDate = lastChargeDate;
	}

	public void setLastTransferDate(String lastTransferDate) {
		this.lastTransferDate = lastTransferDate;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public void setRealityInfo(String realityInfo) {
		this.realityInfo = realityInfo;
	}

	public void setRealityStatus(int realityStatus) {
		this.realityStatus = realityStatus;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTransferAmount(int transferAmount) {
		this.transferAmount = transferAmount;
	}

	public void setTransferDayNum(int transferDayNum) {
		this.transferDayNum = transferDayNum;
	}

	public void setTransferNum(int transferNum) {
		this.transferNum = transferNum;
	}

	public void setTransferWeekValue(int transferWeekValue) {
		this.transferWeekValue = transferWeekValue;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setWechatId(String wechatId) {
		this.wechatId = wechatId;
	}
}
