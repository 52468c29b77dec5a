/*
 * Holds one chat background record: the account it belongs to, background resource ids and an
 * image file path. It is Serializable so it can be stored inside the list that ChatBackgroundInfo
 * writes to a file. The record is keyed either by s_accountId for a single chat or by g_accountId
 * for a group. The setters keep at most one of those ids positive.
 */
package com.calnonia.plugin.im;

import java.io.Serializable;

/**
 * 单条聊天背景数据
 * 
 */
public class ChatBackgroud implements Serializable {

	private static final long serialVersionUID = 0L;

	private long s_accountId;
	private long g_accountId;
	private int backgroudResource;
	private String filePath;

	private boolean isSingleChat;
	private int backgroudItemResource;

	public int getBackgroudItemResource() {
		return backgroudItemResource;
	}

	public int getBackgroudResource() {
		return backgroudResource;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getG_accountId() {
		return g_accountId;
	}

	public long getS_accountId() {
		return s_accountId;
	}

	/**
	 * Derives the flag from whichever id is positive and writes it back to the field. For example,
	 * s=5 and g=0 returns true, and s=0 and g=7 returns false. When both ids are zero or negative,
	 * it returns whatever setSingleChat last stored.
	 */
	public boolean isSingleChat() {
		if (s_accountId > 0 && g_accountId <= 0) {
			isSingleChat = true;
		} else if (s_accountId <= 0 && g_accountId > 0) {
			isSingleChat = false;
		}
		return isSingleChat;
	}

	public void setBackgroudItemResource(int backgroudItemResource) {
		this.backgroudItemResource = backgroudItemResource;
	}

	public void setBackgroudResource(int backgroudResource) {
		this.backgroudResource = backgroudResource;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * A positive group id zeroes s_accountId. A zero or negative one leaves s_accountId as it is.
	 */
	public void setG_accountId(long g_accountId) {
		if (g_accountId > 0) {
			this.s_accountId = 0;
		}
		this.g_accountId = g_accountId;
	}

	/**
	 * Mirrors setG_accountId: a positive id here zeroes g_accountId.
	 */
	public void setS_accountId(long s_accountId) {
		if (s_accountId > 0) {
			this.g_accountId = 0;
		}
		this.s_accountId = s_accountId;
	}

	public void setSingleChat(boolean isSingleChat) {
		this.isSingleChat = isSingleChat;
	}

}
