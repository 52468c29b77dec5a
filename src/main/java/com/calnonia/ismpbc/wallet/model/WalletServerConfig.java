package com.calnonia.ismpbc.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 服务器配置,钱包配置，钱包交易配置信息,转账信息，充值信息,不变
 */
public class WalletServerConfig implements Serializable{
	public static final String SEPARATOR="-";//分隔符
	public static final int BALANCETOPENYRATE=100;//余额到富宝币比率
	private int balanceToPeny; //服务器配置余额到富宝币比率
	private int cashToPeny;  //服务器配置提现到富宝币比率
	private int androidChargeRate;//服务器配置充值到Android Pay比率
	private int androidTransferRate;//服务器配置Android Pay到转值比率
	private int chargeDayNum;//每日最大充值次数
	private int chargeMinValue;//充值最低额度
	private int chargeMaxValue;	//充值最高额度
	private int transferDayNum;//每日最大转账次数
	private int transferMinValue;//转账最低额度
	private int transferMaxValue;//转账最高额度
	private int transferWeekValue;//周转账总额
	private String balanceName;//余额名称
	private String cashName;//提现名称
	/**
	 * Kept sorted ascending by the JSON constructor. chargeAmount holds one entry per gear at the
	 * same index.
	 */
	private List<Integer> androidChargeGears;//android充值档位
	/**
	 * Derived from androidChargeGears and balanceToPeny. The setters do not recompute each other,
	 * so replacing one list leaves the other stale.
	 */
	private List<String> chargeAmount;
	
	public WalletServerConfig(){
		
	}
	
	/**
	 * @return the androidChargeGears
	 */
	public List<Integer> getAndroidChargeGears() {
		return androidChargeGears;
	}
	/**
	 * @return the androidChargeRate
	 */
	public int getAndroidChargeRate() {
		return androidChargeRate;
	}
	/**
	 * @return the androidTransferRate
	 */
	public int getAndroidTransferRate() {
		return androidTransferRate;
	}
	/**
	 * @return the balanceName
	 */
	public String getBalanceName() {
		return balanceName;
	}
	/**
	 * @return the balanceToPeny
	 */
	public int getBalanceToPeny() {
		return balanceToPeny;
	}
	/**
	 * @return the cashName
	 */
	public String getCashName() {
		return cashName;
	}
	/**
	 * @return the cashToPeny
	 */
	public int getCashToPeny() {
		return cashToPeny;
	}
	
	/**
	 * @return the chargeAmount
	 */
	public List<String> getChargeAmount() {
		return chargeAmount;
	}
	/**
	 * @return the chargeDayNum
	 */
	public int getChargeDayNum() {
		return chargeDayNum;
	}
	/**
	 * @return the chargeMaxValue
	 */
	public int getChargeMaxValue() {
		return chargeMaxValue;
	}
	/**
	 * @return the chargeMinValue
	 */
	public int getChargeMinValue() {
		return chargeMinValue;
	}
	/**
	 * @return the transferDayNum
	 */
	public int getTransferDayNum() {
		return transferDayNum;
	}
	/**
	 * @return the transferMaxValue
	 */
	public int getTransferMaxValue() {
		return transferMaxValue;
	}
	/**
	 * @return the transferMinValue
	 */
	public int getTransferMinValue() {
		return transferMinValue;
	}
	/**
	 * @return the transferWeekValue
	 */
	public int getTransferWeekValue() {
		return transferWeekValue;
	}
	/**
	 * @param androidChargeGears the androidChargeGears to set
	 */
	public void setAndroidChargeGears(List<Integer> androidChargeGears) {
		this.androidChargeGears = androidChargeGears;
	}
	/**
	 * @param androidChargeRate the androidChargeRate to set
	 */
	public void setAndroidChargeRate(int androidChargeRate) {
		this.androidChargeRate = androidChargeRate;
	}
	/**
	 * @param androidTransferRate the androidTransferRate to set
	 */
	public void setAndroidTransferRate(int androidTransferRate) {
		this.androidTransferRate = androidTransferRate;
	}
	/**
	 * @param balanceName the balanceName to set
	 */
	public void setBalanceName(String balanceName) {
		this.balanceName = balanceName;
	}
	/**
	 * @param balanceToPeny the balanceToPeny to set
	 */
	public void setBalanceToPeny(int balanceToPeny) {
		this.balanceToPeny = balanceToPeny;
	}
	/**
	 * @param cashName the cashName to set
	 */
	public void setCashName(String cashName) {
		this.cashName = cashName;
	}
	/**
	 * @param cashToPeny the cashToPeny to set
	 */
	public void setCashToPeny(int cashToPeny) {
		this.cashToPeny = cashToPeny;
	}
	
	/**
	 * @param chargeAmount the chargeAmount to set
	 */
	public void setChargeAmount(List<String> chargeAmount) {
		this.chargeAmount = chargeAmount;
	}
	/**
	 * @param chargeDayNum the chargeDayNum to set
	 */
	public void setChargeDayNum(int chargeDayNum) {
		this.chargeDayNum = chargeDayNum;
	}
	/**
	 * @param chargeMaxValue the chargeMaxValue to set
	 */
	public void setChargeMaxValue(int chargeMaxValue) {
		this.chargeMaxValue = chargeMaxValue;
	}
	/**
	 * @param chargeMinValue the chargeMinValue to set
	 */
	public void setChargeMinValue(int chargeMinValue) {
		this.chargeMinValue = chargeMinValue;
	}
	/**
	 * @param transferDayNum the transferDayNum to set
	 */
	public void setTransferDayNum(int transferDayNum) {
		this.transferDayNum = transferDayNum;
	}
	/**
	 * @param transferMaxValue the transferMaxValue to set
	 */
	public void setTransferMaxValue(int transferMaxValue) {
		this.transferMaxValue = transferMaxValue;
	}
	/**
	 * @param transferMinValue the transferMinValue to set
	 */
	public void setTransferMinValue(int transferMinValue) {
		this.transferMinValue = transferMinValue;
	}
	/**
	 * @param transferWeekValue the transferWeekValue to set
	 */
	public void setTransferWeekValue(int transferWeekValue) {
		this.transferWeekValue = transferWeekValue;
	}
	/**
	 * Parses the server config. This constructor always leaves androidChargeGears and chargeAmount
	 * non-null, while the no-arg constructor leaves both null.
	 */
	public WalletServerConfig(JSONObject object) {
		this.balanceToPeny=object.optInt("balanceToPeny");
		this.cashToPeny=object.optInt("cashToPeny");
		this.androidChargeRate=object.optInt("androidChargeRate");
		this.androidTransferRate=object.optInt("androidTransferRate");
		this.chargeDayNum=object.optInt("chargeDayNum");
		this.chargeMinValue=object.optInt("chargeMinValue");
		this.chargeMaxValue=object.optInt("chargeMaxValue");
		this.transferDayNum=object.optInt("transferDayNum");
		this.transferMinValue= object.optInt("transferMinValue");
		this.transferMinValue=object.optInt("transferMinValue");
		this.transferMaxValue=object.optInt("transferMaxValue");
		this.transferWeekValue=object.optInt("transferWeekValue");
		this.balanceName=object.optString("balanceName");
		this.cashName=object.optString("cashName");
		// The gear amounts are the values of this object. The keys are discarded.
		JSONObject js=object.optJSONObject("androidChargeGears");
		
		//钱包充值档位
	    this.androidChargeGears=new  ArrayList<Integer>();
		// If "androidChargeGears" is absent or not an object, both lists stay empty.
		if(js!=null){
			Iterator<String> keys=js.keys();
			// A value that is not numeric is added as 0.
			while(keys.hasNext()){
				String key=keys.next();
				int id=js.optInt(key);
				androidChargeGears.add(id);
			}
		}
		//从小到大的排序
		Collections.sort(androidChargeGears);
		
		//获取钱包充值档位面值
		this.chargeAmount=new ArrayList<String>();
		// This must run after balanceToPeny is set on the first parsing line. If that key is
		// missing it is 0, and the division throws ArithmeticException.
		for(Integer value:androidChargeGears){
			// Integer division truncates. With balanceToPeny 100, gear 600 gives "6-6" and gear
			// 650 also gives "6-6". Both halves are always the same number joined by SEPARATOR.
			chargeAmount.add(value/balanceToPeny+SEPARATOR+value/balanceToPeny);
		}
		
	}
}
