/*
 * Keeps one process-wide list of ChatBackgroud records, loaded from a per-account serialized file
 * and written back through FileUtil. clearChatBackgroundData compares the data version stored in
 * SharedPreferences with the class constant and deletes the old file on a mismatch. It has to run
 * before getInstance first reads the file, since the loaded list is cached in a static field.
 * addChatBackgroundInfo appends a record, or uses isRepeat to find a matching entry and update it
 * in place.
 */
package com.calnonia.plugin.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calnonia.util.FileUtil;
import com.calnonia.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class ChatBackgroundInfo implements Serializable {
	private static ChatBackgroundInfo mChatBackgroundInfo;
	private static final long serialVersionUID = 0L;
	/**
	 * Position of the last match found by isRepeat. addChatBackgroundInfo reads it straight after
	 * isRepeat returns true, so the two calls must stay paired.
	 */
	private int chatBackgroundInfocount;
	public static final int version = 10;// 数据版本号
	/**
	 * The version is part of the name, giving "chatBackgroundInfo_10.tx", so raising the version
	 * also changes which file is read.
	 */
	public static final String FILENAME = "chatBackgroundInfo" + "_"
			+ version + ".tx";
	private ArrayList<ChatBackgroud> chatBackgroundInfoList = new ArrayList<ChatBackgroud>();

	public static void clearChatBackgroundData(Context context, long accountId) {
		// The preferences file and the key inside it are both named accountId +
		// "_ChatBackgroundVersion". On a first run the read gives 0, which differs from 10, so the
		// new version is written and any existing file is removed.
		SharedPreferences sharedPre = context.getSharedPreferences(
				accountId + "_ChatBackgroundVersion", context.MODE_PRIVATE);
		int version = sharedPre.getInt(accountId + "_ChatBackgroundVersion", 0);
		if (ChatBackgroundInfo.version != version) {
			Log.v("TAG", "update the chat background data in native file");
			// The new version is committed before the file is deleted. If the delete does not
			// succeed, later calls see a matching version and do not try again.
			sharedPre.edit()
					.putInt(accountId + "_ChatBackgroundVersion", ChatBackgroundInfo.version)
					.commit();
			// Builds <filesDir>/<accountId>/chatBackgroundInfo_10.tx, the same path getInstance
			// reads.
			String userPath = context.getFilesDir().getPath() + "/" + accountId
					+ "/" + ChatBackgroundInfo.FILENAME;
			File file = new File(userPath);
			if (file.exists()) {
				Log.v("TAG", "update the chat background data in native file  !!!");
				file.delete();
			}
		}
	}

	public static ChatBackgroundInfo getInstance(Context context,
			long g_accountId) {
		// Once an instance is cached, it is returned for every later call whatever g_accountId is
		// passed. An id of 0 skips the file and starts an empty instance. A null result from
		// readObject also falls back to an empty instance.
		if (mChatBackgroundInfo == null) {
			if (g_accountId == 0) {
				mChatBackgroundInfo = new ChatBackgroundInfo();
			} else {
				ChatBackgroundInfo mChatBackgroundInfo1 = (ChatBackgroundInfo) FileUtil
						.readObject(context.getFilesDir()
								.getPath()
								+ "/"
								+ g_accountId
								+ "/"
								+ ChatBackgroundInfo.FILENAME);
				if (mChatBackgroundInfo1 != null) {
					mChatBackgroundInfo = mChatBackgroundInfo1;
				} else {
					mChatBackgroundInfo = new ChatBackgroundInfo();
				}
			}
		}
		return mChatBackgroundInfo;
	}

	private ChatBackgroundInfo() {
	}

	/**
	 * 判断列表中是否已有相同账号的数据，有则记录其位置
	 */
	private boolean isRepeat(ChatBackgroud chatBackgroundInfo) {
		if (chatBackgroundInfoList == null) {
			return false;
		}
		for (ChatBackgroud chatBackgroud : chatBackgroundInfoList) {
			// A match needs both ids to be equal, so a record with s=5, g=0 and one with s=0, g=5
			// are kept as separate entries.
			if (chatBackgroud.getS_accountId() == chatBackgroundInfo
					.getS_accountId()
					&& chatBackgroud.getG_accountId() == chatBackgroundInfo
							.getG_accountId()) {
				chatBackgroundInfocount = chatBackgroundInfoList
						.indexOf(chatBackgroud);
				return true;
			}
		}
		return false;

	}

	public static void saveToFile(Context context, long account_id,
			ChatBackgroundInfo chatBackgroundInfo) {
		FileUtil.saveObject(context,
				ChatBackgroundInfo.FILENAME, account_id, chatBackgroundInfo);
	}

	/**
	 * 向聊天背景数据表中添加一条数据，已存在则更新
	 * 
	 * @param mChatBackgroud
	 *            背景数据
	 * 
	 */
	public void addChatBackgroundInfo(ChatBackgroud mChatBackgroud) {
		if (chatBackgroundInfoList == null) {
			chatBackgroundInfoList = new ArrayList<ChatBackgroud>();
		}
		if (chatBackgroundInfoList.isEmpty()) {
			chatBackgroundInfoList.add(mChatBackgroud);
		} else if (!isRepeat(mChatBackgroud)) {
			chatBackgroundInfoList.add(mChatBackgroud);
		} else {
			// Only the resource and the path are copied onto the existing entry. Its item resource
			// and single-chat flag stay unchanged, and the passed object is not stored.
			ChatBackgroud temp = chatBackgroundInfoList
					.get(chatBackgroundInfocount);
			// Any negative resource is stored as -1, so -3 becomes -1.
			if (mChatBackgroud.getBackgroudResource() > -1) {
				temp.setBackgroudResource(mChatBackgroud
						.getBackgroudResource());
			} else {
				temp.setBackgroudResource(-1);
			}

			// When StringUtil.isNotEmpty rejects the new path, the entry's old path is cleared to
			// "" rather than kept.
			if (StringUtil.isNotEmpty(mChatBackgroud.getFilePath())) {
				temp.setFilePath(mChatBackgroud.getFilePath());

			} else {
				temp.setFilePath("");
			}
		}
	}

	public ArrayList<ChatBackgroud> getChatBackgroundInfoList() {
		return chatBackgroundInfoList;
	}

	public void setChatBackgroundInfoList(
			ArrayList<ChatBackgroud> chatBackgroundInfoList) {
		// addChatBackgroundInfo and isRepeat both cope with a null list set here.
		this.chatBackgroundInfoList = chatBackgroundInfoList;
	}

	public void showAllChatBackgroundInfo() {
		if (chatBackgroundInfoList.isEmpty()) {
			Log.v("TAG", "没有数据信息");
		}
		for (ChatBackgroud chatBackgroud : chatBackgroundInfoList) {
			// Entries with both ids 0 are treated as default data and left out of the log.
			if (chatBackgroud.getS_accountId() == 0
					&& chatBackgroud.getG_accountId() == 0) {// 默认数据
				continue;
			}

			Log.v("TAG", "S_accountId====" + chatBackgroud.getS_accountId());
			Log.v("TAG",
					"getG_accountId====" + chatBackgroud.getG_accountId());
			Log.v("TAG",
					"BackgroudResource===="
							+ chatBackgroud.getBackgroudResource());
		}
	}

}
